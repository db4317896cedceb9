package com.talnono.vvmanager.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talnono.vvmanager.R;
import com.talnono.vvmanager.login.widget.OnWheelChangedListener;
import com.talnono.vvmanager.login.widget.WheelAdapter;
import com.talnono.vvmanager.login.widget.WheelView;
import com.talnono.vvmanager.views.ActivityBase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Province / city / district picker. Started for a result, optionally with the current choice in
 * the String extras "province", "city" and "area"; on confirm it returns the three names in the
 * same extras with RESULT_OK. Back returns no data.
 */
@ContentView(R.layout.activity_select_pro_city_area)
public class Select_Pro_City_Area extends ActivityBase {
    private static final String[] PROVINCES = {"北京市", "广东省", "浙江省", "四川省"};
    private static final String[][] CITIES = {
            {"北京市"},
            {"广州市", "深圳市"},
            {"杭州市", "宁波市"},
            {"成都市"}};
    private static final String[][][] AREAS = {
            {{"东城区", "西城区", "朝阳区", "海淀区"}},
            {{"天河区", "越秀区", "海珠区"}, {"福田区", "南山区", "罗湖区"}},
            {{"西湖区", "上城区", "拱墅区"}, {"海曙区", "江北区", "鄞州区"}},
            {{"锦江区", "青羊区", "武侯区"}}};

    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.pca_province)
    private WheelView mProvince;
    @ViewInject(R.id.pca_city)
    private WheelView mCity;
    @ViewInject(R.id.pca_area)
    private WheelView mArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        isDark(true, R.color.colorTrans, R.color.colorDark);
        mTitle.setText("选择地区");
        mProvince.setAdapter(new ArrayAdapter(PROVINCES));
        mProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateCities();
            }
        });
        mCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateAreas();
            }
        });
        // Pre-select the caller's current choice; unknown or missing names keep the first item.
        Intent intent = getIntent();
        int p = indexOf(PROVINCES, intent.getStringExtra("province"));
        mProvince.setCurrentItem(p);
        updateCities();
        int c = indexOf(CITIES[p], intent.getStringExtra("city"));
        mCity.setCurrentItem(c);
        updateAreas();
        mArea.setCurrentItem(indexOf(AREAS[p][c], intent.getStringExtra("area")));
    }

    private void updateCities() {
        mCity.setAdapter(new ArrayAdapter(CITIES[mProvince.getCurrentItem()]));
        updateAreas();
    }

    private void updateAreas() {
        mArea.setAdapter(new ArrayAdapter(AREAS[mProvince.getCurrentItem()][mCity.getCurrentItem()]));
    }

    private static int indexOf(String[] items, String name) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    @Event({R.id.headView_back, R.id.pca_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.pca_sure:
                int p = mProvince.getCurrentItem();
                int c = mCity.getCurrentItem();
                Intent data = new Intent();
                data.putExtra("province", PROVINCES[p]);
                data.putExtra("city", CITIES[p][c]);
                data.putExtra("area", AREAS[p][c][mArea.getCurrentItem()]);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * WheelAdapter over a fixed list of names.
     */
    private static class ArrayAdapter implements WheelAdapter {
        private final String[] items;

        ArrayAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }

        @Override
        public String getItem(int index) {
            return items[index];
        }

        @Override
        public int getMaximumLength() {
            int max = 0;
            for (String item : items) {
                max = Math.max(max, item.length());
            }
            return max;
        }
    }
}
