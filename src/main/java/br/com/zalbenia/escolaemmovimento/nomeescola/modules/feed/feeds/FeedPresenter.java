package br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.feeds;

import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.ReportItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ReportCardService;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Presenter for the feed screen. It holds the view only weakly, and it builds one request object
 * per instance that every load reuses.
 */
public class FeedPresenter implements FeedContract.Presenter {

    private final ReportCardService service;
    private WeakReference<FeedContract.View> viewRef;
    private ReportItem feedRequest;
    private Profile profile;
    private String appVersion;

    public FeedPresenter(Profile profile, String appVersion, ReportCardService service, FeedContract.View view) {
        this.service = service;
        this.viewRef = new WeakReference<>(view);
        this.profile = profile;
        this.appVersion = appVersion;
    }

    /**
     * Builds the request on first use only. The app version and the token are fixed at that point, so
     * later changes to profile or appVersion are not picked up.
     */
    private ReportItem getRequest() {
        if (feedRequest == null) {
            this.feedRequest = new ReportItem();
            this.feedRequest.setAppVersion(appVersion);
            this.feedRequest.setToken(profile.getToken());      
        }
        return this.feedRequest;
    }

    public FeedContract.View getView() {
        return this.viewRef == null ? null : this.viewRef.get();
    }

    @Override
    public void loadFeed(int mode) {

        // Mode 0 clears the timestamp, and modes 1 and 2 take their value from the service. Any
        // other mode returns at once without a fetch.
        switch(mode) {
            case 0:
            getRequest().setTimestamp("");
            break;
            case 1:
            getRequest().setTimestamp(service.getFirstCursor());
                break;
            case 2:
            getRequest().setTimestamp(service.getLastCursor());
                break;
            default:
                return;
        }

        // The load type is the mode, unless the timestamp came out empty. For example, mode 2 with an
        // empty last cursor gives a load type of 0.
        if (TextUtils.isEmpty(getRequest().getTimestamp())) {
            getRequest().setLoadType(0);
        } else {
            getRequest().setLoadType(mode);
        }

        // This copies the count now, so each callback reports the count of its own call even if a
        // later load changes the shared request.
        final int count = getRequest().getLoadType();

        this.service.fetchTimeline(new Response.Listener<List<AppVersion>>(){
            @Override
            public void onResponse(List<AppVersion> response) {
                // The view may already be gone, either collected or detached, so a missing view
                // drops the result.
                if(getView() != null) {
                    getView().onFeedLoaded(response, count);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                if (getView() != null) {
                    getView().onError(e, count);
                    // The no-connection screen appears only for a NoConnectionError on a count of
                    // 1.
                    if (e != null && e instanceof NoConnectionError
                        && count == 1) {
                        getView().showNoConnection();
                    }
                }
            }
        }, getRequest());
    }

    @Override
    public void attachView(FeedContract.View view) {
        // Passing null detaches: the old reference is cleared and dropped.
        if (view == null) {
            if (viewRef != null) {
                viewRef.clear();
            }
            this.viewRef = null;
        } else {
            this.viewRef = new WeakReference<>(view);
        }
    }

    @Override
    public boolean isValidChild(String childId) {
        // Rejects null, empty and the literal "0".
        return !TextUtils.isEmpty(childId) && !childId.equals("0");
    }
}
