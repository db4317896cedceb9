/*
 * Carries three public, directly assigned string fields as one serializable value, with no
 * methods.
 */
package com.talnono.vvmanager.entity;

import java.io.Serializable;

public class WithDraw implements Serializable {
	public String wbalance;
	public String aliaccount;
	public String aliname;
}
