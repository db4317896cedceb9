/*
 * Shows a store's QR code, logo, name and main business, taken from the store field of the host
 * ActivityStoreCode. After injection, initViews encodes the store key with QcodTools.createQRCode
 * at size 188 and fills the views.
 */
package com.talnono.vvmanager.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnono.vvmanager.MyApplication;
import com.talnono.vvmanager.R;
import com.talnono.vvmanager.entity.StoreEntity;
import com.talnono.vvmanager.tools.QcodTools;
import com.google.zxing.WriterException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_code)
public class Fragment_Code extends Fragment {

    @ViewInject(R.id.mCode)
    private ImageView mCode;
    @ViewInject(R.id.code_name)
    private TextView mName;
    @ViewInject(R.id.code_business)
    private TextView mBusiness;
    @ViewInject(R.id.code_img)
    private ImageView mImg;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // The cast requires the hosting activity to be an ActivityStoreCode, and its store must
        // already be set.
        ActivityStoreCode activityStoreCode = (ActivityStoreCode) getActivity();
        StoreEntity store = activityStoreCode.store;
        try {
            // If encoding throws WriterException, the logo, name and business lines after it in
            // the same try are skipped too.
            Bitmap bitmap = QcodTools.createQRCode(store.getKey(), 188);
            mCode.setImageBitmap(bitmap);
            // An empty logo leaves the layout's default image in place.
            if (!TextUtils.isEmpty(store.getLogo())) {
                x.image().bind(mImg, store.getLogo(), MyApplication.shopLogoimageOptions);
            }
            mName.setText(store.getSname());
            mBusiness.setText(store.getCorebusiness());
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
