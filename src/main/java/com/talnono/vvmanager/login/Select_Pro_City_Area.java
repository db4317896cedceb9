/*
 * Lets the user pick a province, city and district on three linked wheels and returns the three
 * names to the caller. The asset is parsed once into three static lists indexed in parallel:
 * cities.get(p) belongs to provinces.get(p), and areas.get(p).get(c) belongs to that city. Turning
 * the province wheel refills the city wheel, which in turn refills the district wheel. Each refill
 * resets that wheel to its first item. Both pre-selection and confirmation read the wheel
 * positions as indexes into these lists.
 */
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / district picker over the asset PCA_FILE. Started for a result, optionally with
 * the current choice in the String extras "province", "city" and "area"; on confirm it returns the
 * three names in the same extras with RESULT_OK. Back returns no data.
 */
@ContentView(R.layout.activity_select_pro_city_area)
public class Select_Pro_City_Area extends ActivityBase {
    /** China's provinces, cities and districts: a name a line, cities after one tab, districts after two. */
    private static final String PCA_FILE = "pca.txt";
    /**
     * Cached for the whole process and shared by every instance; null until load has filled all
     * three.
     */
    private static List<String> provinces;
    private static List<List<String>> cities;
    private static List<List<List<String>>> areas;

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
        // Must run before any wheel gets an adapter, since every adapter reads the static lists.
        load();
        mProvince.setAdapter(new ArrayAdapter(provinces));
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
        int p = indexOf(provinces, intent.getStringExtra("province"));
        mProvince.setCurrentItem(p);
        // setCurrentItem fires no listeners, so the city wheel is refilled by hand for the chosen
        // province before the city index is looked up; the districts are handled the same way.
        updateCities();
        int c = indexOf(cities.get(p), intent.getStringExtra("city"));
        mCity.setCurrentItem(c);
        updateAreas();
        mArea.setCurrentItem(indexOf(areas.get(p).get(c), intent.getStringExtra("area")));
    }

    /** Reads the asset once per process. */
    private void load() {
        // provinces is assigned last in this method, so a non-null value means all three lists are
        // complete.
        if (provinces != null) {
            return;
        }
        List<String> ps = new ArrayList<>();
        List<List<String>> cs = new ArrayList<>();
        List<List<List<String>>> as = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open(PCA_FILE), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                String name = line.trim();
                if (name.isEmpty()) {
                    continue;
                }
                // A line with no leading tab starts a province with empty city and district lists.
                // One tab adds a city to the newest province, and two tabs add a district to its
                // newest city. For example, "A", "\tB", "\t\tC" give [A], [[B]] and [[[C]]]. The
                // file must begin with a province line, or size() - 1 is -1.
                if (!line.startsWith("\t")) {
                    ps.add(name);
                    cs.add(new ArrayList<String>());
                    as.add(new ArrayList<List<String>>());
                } else if (!line.startsWith("\t\t")) {
                    cs.get(cs.size() - 1).add(name);
                    as.get(as.size() - 1).add(new ArrayList<String>());
                } else {
                    List<List<String>> last = as.get(as.size() - 1);
                    last.get(last.size() - 1).add(name);
                }
            }
        } catch (IOException e) {
            // A missing or unreadable asset becomes an unchecked exception, so onCreate never goes
            // on with half-built lists.
            throw new IllegalStateException("cannot read " + PCA_FILE, e);
        }
        // Assigned only after the whole file has been read, so a failed read leaves the cache null
        // and the next load reads again.
        cities = cs;
        areas = as;
        provinces = ps;
    }

    private void updateCities() {
        // The new adapter puts the city wheel back on item 0, and updateAreas then shows that
        // first city's districts.
        mCity.setAdapter(new ArrayAdapter(cities.get(mProvince.getCurrentItem())));
        updateAreas();
    }

    private void updateAreas() {
        mArea.setAdapter(new ArrayAdapter(areas.get(mProvince.getCurrentItem()).get(mCity.getCurrentItem())));
    }

    private static int indexOf(List<String> items, String name) {
        // An unknown or null name gives -1 from indexOf, which becomes 0, the first item.
        return Math.max(0, items.indexOf(name));
    }

    @Event({R.id.headView_back, R.id.pca_sure})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.pca_sure:
                // The wheel positions index straight into the parallel lists, so the returned
                // names match what the wheels show.
                int p = mProvince.getCurrentItem();
                int c = mCity.getCurrentItem();
                Intent data = new Intent();
                data.putExtra("province", provinces.get(p));
                data.putExtra("city", cities.get(p).get(c));
                data.putExtra("area", areas.get(p).get(c).get(mArea.getCurrentItem()));
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * WheelAdapter over a fixed list of names.
     */
    private static class ArrayAdapter implements WheelAdapter {
        private final List<String> items;

        ArrayAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public String getItem(int index) {
            return items.get(index);
        }

        @Override
        public int getMaximumLength() {
            // Length in characters of the longest name, or 0 for an empty list.
            int max = 0;
            for (String item : items) {
                max = Math.max(max, item.length());
            }
            return max;
        }
    }
}
