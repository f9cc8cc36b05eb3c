/*
 * Shows the details of a school record: an optional image, its list of attachments and, when the
 * record accepts a reply, answer buttons. A subclass calls setup with the session token, the
 * answerable flag, the item and the inflated views. setup binds the views, fills the attachment
 * list, configures the buttons and image, and creates the status service. onResume shows the
 * locally stored answer and then asks the server for the current one. A button click records the
 * answer on the item and sends it, and only a successful send stores it locally; onPause cancels
 * the status and file requests still pending.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.details;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.LoadingDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.links.FileDescriptorAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.LessonService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.MessageService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.MessageFileServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.StatusServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Store all answer buttons so we can reset them easily
     */
    protected Button yesButton;
    protected Button noButton;
    protected Button maybeButton;
    protected Button awareButton;
    /**
     * Built only in setup when the item is non-null; resetButtonStyles walks it, so
     * refreshAnswerState and the SN click handler rely on setup having run with an item.
     */
    private List<Button> answerButtons;

    protected ListView filesList;

    protected ImageView detailImage;

    protected String sessionToken;
    protected SchoolRecord item;
    /**
     * Possible-answers code for a yes/no reply, plus a "maybe" button when the item is a
     * SchoolPeriod; compared against item.getPossibleAnswers().
     */
    protected final String snCode = "SN";
    /**
     * Possible-answers code for a single "aware" acknowledgement button.
     */
    protected final String ecCode = "EC";
    protected AppDataManager storage;

    protected View confirmView;

    protected View awareView;

    private View filesContainer;

    private View buttonsContainer;

    private View loadingView;

    private Button retryButton;

    private View fileErrorView;

    /**
     * Defaults to false; gates whether setupAnswerButtons shows the buttons and whether onResume
     * restores and fetches the answer.
     */
    private Boolean answerable = false;

    private MessageService answerService;
    /**
     * Created lazily in loadFiles, so it stays null until the first file fetch; onPause checks for
     * that.
     */
    private LessonService fileService;

    private void refreshAnswerState() {
        // The value returned by storage.loadAnswer is written into the item's address before the
        // buttons are styled. This makes the stored answer, not the one on the incoming item,
        // decide which button shows as selected.
        String answer = storage.loadAnswer(item);
        item.setAnswer(answer);

        String answerKind = item.getPossibleAnswers();

        // All buttons are cleared first so a previously highlighted button does not stay selected
        // when the stored answer changed or is empty.
        resetButtonStyles();
        if (!TextUtils.isEmpty(answerKind)) {
            // For EC, any non-empty answer marks the single aware button. For other kinds the
            // answer letter picks the button: "S" yes, "N" no, "T" maybe; any other value leaves
            // all buttons unselected.
            if(answerKind.matches(ecCode)) {
                if (!TextUtils.isEmpty(item.getAnswer())) {
                    markSelected(awareButton);
                }
            } else {
                String currentAnswer = item.getAnswer();
                if (!TextUtils.isEmpty(currentAnswer)) {
                    if (currentAnswer.matches("S")) {
                        markSelected(yesButton);
                    } else if (currentAnswer.matches("N")) {
                        markSelected(noButton);
                    } else if (currentAnswer.matches("T")) {
                        markSelected(maybeButton);
                    }
                }
            }
        }
    }

    private void resetButtonStyles() {
        for (Button button : answerButtons) {
            markUnselected(button);
        }
    }

    private void setupAnswerButtons() {
        // Also runs as the completion step of loadAnswer, so it hides the spinner that loadAnswer
        // shows while the status request is in flight.
        loadingView.setVisibility(View.GONE);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canAnswer()) {
                    // Only SN has several buttons, so the others are cleared to keep a single
                    // selection; EC has one button and needs no reset.
                    if(item.getPossibleAnswers().matches(snCode)) {
                        resetButtonStyles();
                    }
                    markSelected((Button) v);
                    submitAnswer((String) v.getTag());
                } else {
                    FeedDetailsFragment.this.listener.showMessageDialog(R.string.details_event_is_expired, null);
                }
            }
        };

        // With no possible answers, or when not answerable, the whole container is hidden; setup
        // then computes a bottom margin of 0 for the content.
        if (!TextUtils.isEmpty(item.getPossibleAnswers()) && answerable) {
            if (item.getPossibleAnswers().equals(ecCode)) { //EC -> Se ciente
                confirmView.setVisibility(View.GONE);
                awareView.setVisibility(View.VISIBLE);
                buttonsContainer.setVisibility(View.VISIBLE);

                awareButton.setOnClickListener(listener);
                awareButton.setTag(ecCode);

            } else if (item.getPossibleAnswers().equals(snCode)) { //SN -> Se com duvida

                confirmView.setVisibility(View.VISIBLE);
                awareView.setVisibility(View.GONE);
                buttonsContainer.setVisibility(View.VISIBLE);

                yesButton.setOnClickListener(listener);
                noButton.setOnClickListener(listener);

                yesButton.setTag("S");
                noButton.setTag("N");

                if (item instanceof SchoolPeriod) {
                    maybeButton.setOnClickListener(listener);
                    maybeButton.setTag("T");
                    maybeButton.setVisibility(View.VISIBLE);
                } else {
                    // Without the maybe button, yes and no get weight 1.5 and a 5dp gap between
                    // them so the pair fills the row.
                    maybeButton.setVisibility(View.GONE);

                    LinearLayout.LayoutParams yesButtonParams = (LinearLayout.LayoutParams) yesButton.getLayoutParams();
                    yesButtonParams.weight = 1.5f;
                    yesButtonParams.setMargins(0, 0, AppHelper.dpToPx(getResources(), 5), 0);
                    yesButton.setLayoutParams(yesButtonParams);

                    LinearLayout.LayoutParams noButtonParams = (LinearLayout.LayoutParams) noButton.getLayoutParams();
                    noButtonParams.weight = 1.5f;
                    noButtonParams.setMargins(AppHelper.dpToPx(getResources(), 5), 0, 0, 0);
                    noButton.setLayoutParams(noButtonParams);
                }
            }
        } else {
            buttonsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The item already carries the chosen answer (set in submitAnswer). A loading dialog is shown;
     * success leads to onAnswerSaved and failure to showSaveError.
     */
    private void sendAnswer() {
        showAnswerDialog();

        answerService.updateItemStatus(sessionToken, item, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                onAnswerSaved();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                showSaveError(e);
            }
        });
    }

    private void saveAnswerLocally() {
        // The answer is stored outside the try block, so a failure while moving the pendency from
        // unread to answered is only printed and does not undo the saved answer.
        storage.saveAnswer(item);
        try {
            storage.addPendency(item, PreferenceKeys.ANSWERED_PENDENCY_KEY);
            storage.removePendency(item, PreferenceKeys.UNREAD_PENDENCIES_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void adjustFilesHeight() {
        // Height is 90dp per list row when the container is visible, e.g. 3 files give 270dp
        // converted to pixels; a hidden container or an empty list leaves the height unchanged.
        int newHeight = 0;

        if (AppHelper.isViewVisible(filesContainer)) {
            newHeight = AppHelper.dpToPx(getActivity().getResources(), (90 * filesList.getCount()));
        }

        if (newHeight > 0) {
            filesContainer.getLayoutParams().height = newHeight;
        }
    }

    protected void showMessage(int message) {
        // Pressing the dialog's button reports true through the listener's boolean result.
        listener.showMessageDialog(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBooleanResult(true);
            }
        });
    }

    private void markSelected(Button button) {
        button.setBackgroundResource(R.drawable.round_shape_confirm_buttons_selected);
        // Only the aware button changes its label to the "answered" text; markUnselected restores
        // colours and background but not the label.
        if (button.getId() == R.id.aware_button) {
            String pureText = getResources().getString(R.string.dialog_message_aware_answered);
            button.setText(pureText);
        }
        button.setTextColor(getResources().getColor(R.color.white));
    }

    private void markUnselected(Button button) {
        button.setBackgroundResource(R.drawable.round_shape_confirm_buttons);
        button.setTextColor(getResources().getColor(R.color.dialog_color_text_button));
    }

    private void showSaveError(Exception e) {
        showMessage(R.string.details_save_error_answer);
        listener.dismissDialog("DIALOG_MESSAGE");

        listener.handleError(e);
    }

    private void showFiles(List<AttachmentItem> files) {

        if (files != null && files.size() > 0) {
            // Sorts the given list in place by AttachmentItem's natural order, which may be the
            // item's own attachment list.
            Collections.sort(files);

            FileDescriptorAdapter adapter = new FileDescriptorAdapter(getActivity(), files);
            filesList.setAdapter(adapter);

            filesContainer.setVisibility(View.VISIBLE);
            fileErrorView.setVisibility(View.GONE);
            adjustFilesHeight();

            filesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AttachmentItem item = (AttachmentItem) parent.getItemAtPosition(position);
                    // The type is upper-cased before comparing, so "link" or "Link" also open the
                    // path as a URL; every other type is handed to the listener to download.
                    if (item.getType().toUpperCase().equals("LINK")) {
                        AppHelper.openUrl(getActivity(), item.getPath());
                    } else {
                        listener.downloadFile(item);
                    }
                }
            });
        } else {
            filesContainer.setVisibility(View.GONE);
        }
    }

    private void showAnswerDialog() {
        listener.showDialog(new LoadingDialog());
    }

    private void onAnswerSaved() {
        // The success message is shown and the answer is persisted only after the server accepts
        // it.
        showMessage(R.string.details_save_answer);
        listener.dismissDialog("DIALOG_MESSAGE");

        saveAnswerLocally();
    }

    private void loadAnswer() {
        // Both answer views are hidden and the spinner shown until the status request returns;
        // both callbacks call setupAnswerButtons, which shows the right view again.
        if (!TextUtils.isEmpty(item.getPossibleAnswers())) {

            awareView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            answerService.fetchItemStatus(sessionToken, item, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    setupAnswerButtons();
                    // A non-empty server answer overrides the one restored from storage, is saved
                    // locally, and the buttons are restyled. An empty response keeps the local
                    // answer.
                    if (!TextUtils.isEmpty(s)) {
                            item.setAnswer(s);
                            saveAnswerLocally();
                            refreshAnswerState();
                            listener.onBooleanResult(false);
                    }

                }
            }, new ErrorCallback() {
                @Override
                public void onError(Exception e) {
                    setupAnswerButtons();
                    listener.handleError(e);
                }
            });
        }
    }

    private void loadImage() {
        // The placeholder background is shown while loading, and the view height is set to three
        // quarters of the screen width. The listener clears the placeholder on success and
        // restores it on failure; returning false lets Glide go on with its own handling.
        if (item.isImageUrlEmpty()) {
            detailImage.setVisibility(View.GONE);
        } else {
            detailImage.setBackgroundResource(R.drawable.background_amazon_image_view);
            detailImage.getLayoutParams().height = AppHelper.getScreenWidthThreeQuarters(getActivity());
            Glide.with(this).load(item.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().fitCenter()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            detailImage.setBackgroundResource(0);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                            detailImage.setBackgroundResource(R.drawable.background_amazon_image_view);

                            return false;
                        }
                    })
                    .into(detailImage);

                    // Tapping the image passes its URL to the listener's image options.
                    detailImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.showImageOptions(item.getImageUrl());
                        }
                    });
        }
    }

    private void loadFiles() {
        if (fileService == null) {
            fileService = new MessageFileServiceImpl(getActivity());
        }

        // The loading dialog appears at once, while the request itself is posted with a 1000 ms
        // delay on a Handler bound to the calling thread's looper.
        listener.showDialog(LoadingDialog.newInstance(getResources().getString(R.string.retrieve_files_to_download), true));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fileService.fetchFileList(sessionToken, item.getId(), new Response.Listener<List<AttachmentItem>>() {
                    @Override
                    public void onResponse(List<AttachmentItem> attachments) {
                        // Results are applied only while computeVisibility() returns false. Otherwise the views
                        // are left untouched.
                        if (!isUnavailable()) {
                            listener.dismissDialog("DIALOG_MESSAGE");
                            showFiles(attachments);
                        }
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(Exception e) {
                        // On failure the container is shown with its error view, whose retry
                        // button re-enters loadFiles through onClick; a toast is added when there
                        // is no network.
                        if (!isUnavailable()) {
                            listener.dismissDialog("DIALOG_MESSAGE");
                            listener.handleError(e);
                            filesContainer.setVisibility(View.VISIBLE);
                            fileErrorView.setVisibility(View.VISIBLE);

                            if (!AppHelper.isNetworkAvailable(getContext())) {
                                showToast(getResources().getString(R.string.no_connection));
                            }
                        }

                    }
                });
            }
        }, 1000l);
    }

    /**
     * The view must contain every id looked up below. With a null item only the views are bound;
     * answerButtons and answerService stay null.
     */
    protected void setup(String sessionToken, Boolean answerable, SchoolRecord item, View view, View contentView) {
        this.sessionToken = sessionToken;
        this.item = item;
        storage = AppDataManager.getInstance(getActivity());

        this.answerable = answerable;

        confirmView = view.findViewById(R.id.detail_confirm);
        awareView = view.findViewById(R.id.detail_ciente);
        filesList = (ListView) view.findViewById(R.id.detail_listview_files);
        yesButton = (Button) view.findViewById(R.id.confirm_button_yes);
        noButton = (Button) view.findViewById(R.id.confirm_button_no);
        maybeButton = (Button) view.findViewById(R.id.confirm_button_maybe);
        awareButton = (Button) view.findViewById(R.id.aware_button);

        filesContainer = view.findViewById(R.id.detail_view_container);
        buttonsContainer = view.findViewById(R.id.detail_view_buttons_container);
        detailImage = (ImageView) view.findViewById(R.id.detail_image);
        loadingView = view.findViewById(R.id.detail_loading_view);
        retryButton = (Button) view.findViewById(R.id.details_attach_retry_button);
        fileErrorView = view.findViewById(R.id.details_file_error_view);

        retryButton.setOnClickListener(this);
        fileErrorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        if (this.item != null) {
            answerButtons = new ArrayList<>();
            answerButtons.add(yesButton);
            answerButtons.add(noButton);
            answerButtons.add(maybeButton);
            answerButtons.add(awareButton);

            // Attachments already on the item are shown first; a fetch is started only when the
            // item reports attachments but carries an empty or null list.
            showFiles(this.item.getAttachments());

            if ((this.item.getAttachments() == null || this.item.getAttachments().size() == 0) && this.item.getHasAttachment()) {
                loadFiles();
            }

            // Must run before the margin below is computed, since the margin depends on whether it
            // left the buttons container visible.
            setupAnswerButtons();
            loadImage();

            // The content is raised by 68dp only when the answer buttons are visible. Otherwise its
            // bottom margin is reset to 0.
            int extraMargin = 0;
            if(AppHelper.isViewVisible(buttonsContainer)){
                extraMargin += AppHelper.dpToPx(getActivity().getResources(), 68);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            params.bottomMargin = extraMargin;
            contentView.setLayoutParams(params);

            // onResume, when answerable, calls refreshAnswerState and loadAnswer, which use
            // storage, answerButtons and this service; all three are assigned here.
            answerService = new StatusServiceImpl(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the attachment retry button is registered with this listener, in setup.
        switch (v.getId()) {
            case R.id.details_attach_retry_button:
                loadFiles();
                break;
        }
    }

    private void submitAnswer(String answer) {
        // The answer is written to the item before sending because updateItemStatus receives the
        // item itself, not the answer string.
        item.setAnswer(answer);
        sendAnswer();
    }

    public Boolean canAnswer() {
        // Items that are not a SchoolPeriod can always be answered; a SchoolPeriod only until it
        // has ended.
        return item instanceof SchoolPeriod ? !((SchoolPeriod) item).isEnded() : true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The locally stored answer is shown immediately, then the server fetch may replace it.
        if(answerable){
            refreshAnswerState();
            loadAnswer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both services may still be null here: the status service if setup had no item, the file
        // service if no fetch ever ran.
        if (answerService != null) {
            answerService.cancelStatusRequests();
        }

        if (fileService != null) {
            fileService.cancelFileList();
        }
    }
}
