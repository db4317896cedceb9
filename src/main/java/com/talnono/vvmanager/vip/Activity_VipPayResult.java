/*
 * Shows the outcome of a VIP payment by reading the Items object passed as the "data" extra and
 * filling three text views from its uncaumoney, avglent and avgprofit values. Both the back key
 * and the single bottom button end in onBackPressed, which calls MyApplication.clearTempAty before
 * finishing with a slide-out animation.
 */
package com.talnono.vvmanager.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.Items;
import com.talnono.vvmanager.views.ActivityBase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_vippayresult)
public class Activity_VipPayResult extends ActivityBase {
	@ViewInject(R.id.result_uncaumoney)
	private TextView mUncaumoney;
	@ViewInject(R.id.result_avglent)
	private TextView mAvgLent;
	@ViewInject(R.id.result_avgprofit)
	private TextView  mAvgProfit;
	@ViewInject(R.id.item_buttom_sure)
	private Button  mSure;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		x.view().inject(this);
        initViews();
	}

	private void initViews() {
		MyApplication.addTempAty(this);
		isDark(true,R.color.colorTrans,R.color.colorDark);
		// Expects the Items put under "data" by Activity_VipPay. Without that extra, the getters
		// below would throw.
		Items items = (Items) getIntent().getSerializableExtra("data");
		mUncaumoney.setText(items.getUncaumoney());
		mAvgLent.setText(items.getAvglent());
		mAvgProfit.setText(items.getAvgprofit());
		mSure.setText("完成");
	}

	@Event(value = { R.id.item_buttom_sure },type = View.OnClickListener.class)
	private void onClickMethod(View v){
		switch (v.getId()){
			case R.id.item_buttom_sure:
				onBackPressed();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		MyApplication.removeTempAty(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		MyApplication.clearTempAty();
		finish();
		overridePendingTransition(R.anim.zoomin,R.anim.push_bottom_out);
	}

}
