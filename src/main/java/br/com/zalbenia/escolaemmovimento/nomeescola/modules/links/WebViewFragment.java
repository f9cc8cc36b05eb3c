/*
 * Shows one URL in a WebView with a progress bar. newInstance stores the URL in the arguments,
 * onCreateView finds the views and reads the URL back, and onViewCreated configures the settings,
 * connects the progress bar and loads the page. The URL therefore has to be read before that load.
 * tryGoBack serves the hosting activity's Back handling.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.links;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class WebViewFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment frag = new WebViewFragment();
        Bundle args = new Bundle();

        args.putString("URL", url);

        frag.setArguments(args);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.details_web_view_fragment, container, false);
        this.webView = (WebView) v.findViewById(R.id.detail_web_view);
        this.progressBar = (ProgressBar) v.findViewById(R.id.detail_progress_bar);
        // Read here because onViewCreated runs after onCreateView and loads this value.
        this.url = getArguments().getString("URL");
        return v;
    }

    /**
     * Returns whether the web view had history and stepped back; it needs the view found in
     * onCreateView.
     */
    public Boolean tryGoBack() {

        Boolean canBack = this.webView.canGoBack();

        if (canBack) {
            this.webView.goBack();
        }

        return canBack;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // This second call replaces the first, so ON_DEMAND is the state that takes effect.
        this.webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        this.webView.getSettings().setBuiltInZoomControls(true);

        this.webView.getSettings().setJavaScriptEnabled(true);
        // Together with the wide viewport below, pages start zoomed out to fit the screen width.
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);

        // The password setting is turned off only on API levels up to JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            this.webView.getSettings().setSavePassword(false);

        this.webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is set on the bar unchanged.
                progressBar.setProgress(newProgress);
            }

        });

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown at each page start and hidden when the page finishes, including
                // pages reached by links or goBack.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

        });

        this.webView.loadUrl(this.url);
    }

    @Override
    public void onPause() {
        // Stops any load still running before calling super.onPause().
        webView.stopLoading();
        super.onPause();
    }
}
