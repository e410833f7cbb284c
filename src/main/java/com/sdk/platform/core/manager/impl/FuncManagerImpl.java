/*
 * Puts the SDK's feature calls on top of the base dispatch. Six built-in function members and an
 * optional Midas payment plugin are registered as bases, so they get every lifecycle callback, and
 * each feature call then looks up the matching member by type and hands the work to it. Feature
 * calls quietly do nothing when their member is absent. Open calls also check the member's
 * availability first, and payment calls log an error when there is no plugin. cdKey works only
 * after onCreate has built the dialog with the current activity.
 */
package com.sdk.platform.core.manager.impl;

import android.app.Application;
import android.os.Bundle;

import com.sdk.platform.base.Base;
import com.sdk.platform.base.BaseTemplate;
import com.sdk.platform.common.PlatformLog;
import com.sdk.platform.core.callback.SdkCallback;
import com.sdk.platform.core.entity.GameInfo;
import com.sdk.platform.core.entity.PlatformInfo;
import com.sdk.platform.core.function.BaseMidasFun;
import com.sdk.platform.core.function.EventFun;
import com.sdk.platform.core.function.LoggerFun;
import com.sdk.platform.core.function.PlacardFun;
import com.sdk.platform.core.function.SurveyFun;
import com.sdk.platform.core.function.TermsFun;
import com.sdk.platform.core.function.WebViewFun;
import com.sdk.platform.core.function.impl.EventFunImpl;
import com.sdk.platform.core.function.impl.LoggerFunImpl;
import com.sdk.platform.core.function.impl.PlacardFunImpl;
import com.sdk.platform.core.function.impl.SurveyFunImpl;
import com.sdk.platform.core.function.impl.TermsFunImpl;
import com.sdk.platform.core.function.impl.WebViewFunImpl;
import com.sdk.platform.core.manager.FuncManager;
import com.sdk.platform.model.bean.OrderPay;
import com.sdk.platform.model.bean.launch.PlatformProduct;
import com.sdk.platform.model.ui.CdKeyDialog;

import java.util.List;

public class FuncManagerImpl extends BaseManagerImpl implements FuncManager {

    /**
     * Stays null until onCreate runs, so cdKey() before that does nothing.
     */
    private CdKeyDialog cdKeyDialog;

    /**
     * Set inside initializeBases, during the superclass constructor; it must keep having no
     * initializer, or the loaded plugin would be reset to null.
     */
    private BaseMidasFun midasFun;

    public FuncManagerImpl(Application application, PlatformInfo platformInfo, GameInfo gameInfo, SdkCallback callback) {
        super(application, platformInfo, gameInfo, callback);
    }

    @Override
    protected void initializeBases(List<Base> bases) {
        // Registration order is the order in which these members receive each callback.
        bases.add(new TermsFunImpl(platformInfo, gameInfo, callback));
        bases.add(new SurveyFunImpl(platformInfo, gameInfo, callback));
        bases.add(new PlacardFunImpl(platformInfo, gameInfo, callback));
        bases.add(new EventFunImpl(platformInfo, gameInfo, callback));
        bases.add(new LoggerFunImpl(platformInfo, gameInfo, callback));
        bases.add(new WebViewFunImpl(platformInfo, gameInfo, callback));
        // Loaded by name, so the Midas module is optional. When loading fails, the result is null,
        // the plugin is left out of the list, and midasAvailable() reports false.
        this.midasFun = (BaseMidasFun) createBaseClass("com.sdk.platform.midas.MidasFun", platformInfo, gameInfo, callback);
        if (midasFun != null) {
            bases.add(midasFun);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created after the members have handled onCreate, and it is bound to the
        // activity current at that moment.
        cdKeyDialog = new CdKeyDialog(getActivity());
    }

    @Override
    public void logout() {
        // Logout is turned into the event member's offline call.
        EventFun eventFun = getBaseClass(EventFun.class);
        if (eventFun != null) {
            eventFun.offline();
        }
    }

    @Override
    public void eventClient(String event, String params) {
        EventFun eventFun = getBaseClass(EventFun.class);
        if (eventFun != null) {
            eventFun.event(event, params);
        }
    }

    @Override
    public void logger(String level, String classTag, String message) {
        LoggerFun loggerFun = getBaseClass(LoggerFun.class);
        if (loggerFun != null) {
            loggerFun.logger(level, classTag, message);
        }
    }

    @Override
    public void webview(String url, String closeUrl) {
        // This looks up the concrete WebViewFunImpl, while the other lookups use interfaces; the
        // member registered above matches either way.
        WebViewFun webViewFun = getBaseClass(WebViewFunImpl.class);
        // A URL that is not available is dropped with no log entry, unlike surveyOpen and
        // placardOpen.
        if (webViewFun != null && webViewFun.available(url)) {
            webViewFun.open(url, closeUrl);
        }
    }

    @Override
    public boolean webviewAvailable(String url) {
        WebViewFun webViewFun = getBaseClass(WebViewFunImpl.class);
        return webViewFun != null && webViewFun.available(url);
    }

    @Override
    public void cdKey() {
        if (cdKeyDialog != null) {
            cdKeyDialog.show();
        }
    }

    @Override
    public void termsOpen(String type) {
        TermsFun termsFun = getBaseClass(TermsFun.class);
        if (termsFun != null) {
            termsFun.openTerms(type);
        }
    }

    @Override
    public boolean surveyAvailable() {
        SurveyFun surveyFun = getBaseClass(SurveyFun.class);
        return surveyFun != null && surveyFun.available();
    }

    @Override
    public void surveyOpen() {
        SurveyFun surveyFun = getBaseClass(SurveyFun.class);
        if (surveyFun != null) {
            // Availability is checked again here, so calling surveyOpen without first asking
            // surveyAvailable is harmless.
            if (surveyFun.available()) {
                surveyFun.open();
            } else {
                PlatformLog.e("Survey Not Available");
            }
        }
    }

    @Override
    public boolean placardUpdated() {
        PlacardFun placardFun = getBaseClass(PlacardFun.class);
        // Whether the placard was updated is a separate query from whether it can be opened.
        return placardFun != null && placardFun.updated();
    }

    @Override
    public boolean placardAvailable() {
        PlacardFun placardFun = getBaseClass(PlacardFun.class);
        return placardFun != null && placardFun.available();
    }

    @Override
    public void placardOpen() {
        PlacardFun placardFun = getBaseClass(PlacardFun.class);
        if (placardFun != null) {
            if (placardFun.available()) {
                placardFun.open();
            } else {
                PlatformLog.e("Placard Not Available");
            }
        }
    }

    @Override
    public boolean midasAvailable() {
        // This reflects only whether the plugin class loaded, not whether a payment can go ahead
        // right now.
        return midasFun != null;
    }

    @Override
    public void midasPay(BaseTemplate baseTemplate, OrderPay orderPay, PlatformProduct product) {
        if (midasFun != null) {
            midasFun.pay(baseTemplate, orderPay, product);
        } else {
            PlatformLog.e("Midas Plugin Is Null!!!!");
        }
    }

    @Override
    public void midasPaySuccess() {
        // The result calls are passed to the same plugin instance that ran midasPay.
        if (midasFun != null) {
            midasFun.midasPaySuccess();
        } else {
            PlatformLog.e("Midas Plugin Is Null!!!!");
        }
    }

    @Override
    public void midasPayFailed(String errorMsg) {
        if (midasFun != null) {
            midasFun.midasPayFailed(errorMsg);
        } else {
            PlatformLog.e("Midas Plugin Is Null!!!!");
        }
    }

    @Override
    public void midasPayCancel() {
        if (midasFun != null) {
            midasFun.midasPayCancel();
        } else {
            PlatformLog.e("Midas Plugin Is Null!!!!");
        }
    }
}
