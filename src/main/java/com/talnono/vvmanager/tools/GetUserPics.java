/*
 * Maps an avatar type number to one of six profile mipmap resources.
 */
package com.talnono.vvmanager.tools;

import com.talnono.vvmanager.R;

public class GetUserPics {

    public static int getUserHeadRes(int type) {
        // The default covers every type outside 1–6, including 0 and negatives, with the type-1
        // image.
        int res = R.mipmap.profile_1_140;
        switch (type){
            case 1:
                res = R.mipmap.profile_1_140;
                break;
            case 2:
                res = R.mipmap.profile_2_140;
                break;
            case 3:
                res = R.mipmap.profile_3_140;
                break;
            case 4:
                res = R.mipmap.profile_4_140;
                break;
            case 5:
                res = R.mipmap.profile_5_140;
                break;
            case 6:
                res = R.mipmap.profile_6_140;
                break;
        }
        return res;
    }
}
