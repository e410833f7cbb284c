/*
 * Fetches a placard notice in initSDK and shows it in a web dialog on request, remembering which
 * one was last shown. The query runs asynchronously, so available stays false until a successful
 * reply sets placard. updated compares the placard's MD5 with the value stored by the last open,
 * and open shows the notice and stores its MD5, so updated turns false once a notice has been
 * opened and stays so until one with a different MD5 arrives.
 */
package com.sdk.platform.core.function.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.Toast;

import com.sdk.platform.base.BaseFunc;
import com.sdk.platform.common.Sp;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.function.PlacardFun;
import com.sdk.platform.model.bean.Placard;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.model.ui.NoTitleWebDialog;
import com.sdk.platform.network.PlatformHttp;
import com.sdk.platform.network.okhttp.OKR;
import com.sdk.platform.network.okhttp.listener.OkResultListener;

public class PlacardFunImpl extends BaseFunc implements PlacardFun {

    private Placard placard;
    private Sp sp;

    public PlacardFunImpl(PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(platformInfo, gameInfo, callback);
    }

    @Override
    public void initSDK() throws Exception {
        NetPlatform.me().placardQuery(new OkResultListener<Placard, Object>() {
            @Override
            public void onResult(OKR<Placard, Object> okr) {
                if (okr.ok()) {
                    placard = okr.getData();
                }
            }
        });
    }

    /**
     * Created on first use from the current activity and reused afterwards; synchronized so two
     * callers cannot create two instances.
     */
    private synchronized Sp config(Activity activity) {
        if (sp == null) {
            sp = new Sp(activity, "PLACARD");
        }
        return sp;
    }

    @Override
    public boolean available() {
        return this.placard != null;
    }

    @Override
    public boolean updated() {
        if (this.placard != null) {
            Sp sp = config(getActivity());
            // With nothing saved yet, equalsIgnoreCase receives null and returns false, so the
            // first placard always counts as updated.
            String saved = sp.getString(PLACARD_MD5);
            String placardMd5 = this.placard.getPlacardMd5();
            return !placardMd5.equalsIgnoreCase(saved);
        }
        return false;
    }

    @Override
    public void open() {
        if (available()) {
            String host = PlatformHttp.me().getHost();
            host += "/service-oms/client/placard/view";
            host += "?id=" + this.placard.getPlacardId();

            // Ratios arrive as percentages and are scaled for setRatio, so 10 becomes 0.1.
            double left = this.placard.getLeftRatio() / 100.0;
            double right = this.placard.getRightRatio() / 100.0;
            double top = this.placard.getTopRatio() / 100.0;
            double bottom = this.placard.getBottomRatio() / 100.0;

            NoTitleWebDialog dialog = new NoTitleWebDialog(getActivity());
            dialog.setRatio(left, right, top, bottom);

            // The background arrives as base64 image data, decoded here into a bitmap that is
            // recycled when the dialog is dismissed.
            byte[] bytes = Base64.decode(this.placard.getBackgroundImage(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            dialog.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));

            dialog.loadUrl(host);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    bitmap.recycle();
                }
            });
            // Stored after the dialog is shown, so opening marks this placard as seen for updated.
            config(getActivity()).commitString(PLACARD_MD5, this.placard.getPlacardMd5());
        } else {
            Toast.makeText(getActivity(), "Currently unavailable", Toast.LENGTH_SHORT).show();
        }
    }
}
