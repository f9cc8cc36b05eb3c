/*
 * Builds a requisition from a description field and a channel parsed from the "DELIVER_CHANNEL"
 * argument, then sends it through AttendanceRemoteService. The send button is enabled only while
 * the description is non-empty. A click calls sendNextRequisition. When the channel has clients,
 * it sends one request per client, and each success callback starts the next, with the channel's
 * client list serving as the queue. With no clients it sends a single request. When a run finishes
 * it shows a toast and calls the host's onRequisitionCreated. onPause cancels the service's
 * requests.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.addSupport;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.json.ChannelParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.LoadingDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.TaskService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.AttendanceRemoteService;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateRequisitionFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

  private EditText descriptionField;
  private RequestNode channel;
  /**
   * Becomes true once a client is taken from the list. It tells the success callback to chain
   * another send, and tells sendNextRequisition that an empty list means the run is over, not that
   * there were never any clients.
   */
  private boolean sendingToStudents;
  private OnCreateRequisitionListener requisitionListener;
  private Button sendButton;
  private TaskService service;
  /**
   * Non-null while the current run's dialog is up. onSendFinished clears it so the next run opens
   * a new one.
   */
  private LoadingDialog loadingDialog;

  /**
   * Created lazily and then reused, so cancelRequests in onPause reaches the same service that
   * made the requests.
   */
  private TaskService getService() {
    if (service == null) service = new AttendanceRemoteService(getActivity());
    return service;
  }

  public static CreateRequisitionFragment newInstance(String channelJson) {
    CreateRequisitionFragment fragment = new CreateRequisitionFragment();
    Bundle bundle = new Bundle();
    bundle.putString("DELIVER_CHANNEL", channelJson);
    fragment.setArguments(bundle);
    return fragment;
  }

  private void setSendEnabled(boolean enabled) {
    // The button is dimmed to half alpha when disabled, as well as made unclickable.
    sendButton.setEnabled(enabled);
    if (enabled) {
      sendButton.setAlpha(1.0f);
    } else {
      sendButton.setAlpha(0.5f);
    }
  }

  /**
   * loadingDialog is reset so the next send shows a new dialog. Failures show no message here,
   * because the error callback passes them to listener.handleError.
   */
  private void onSendFinished(boolean success) {
    listener.removeFragment("DIALOG_MESSAGE");
    loadingDialog = null;
    if (success)
      showToast(getActivity().getString(R.string.post_message_success));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.create_requisition_fragment, container, false);
    descriptionField = (EditText) view.findViewById(R.id.create_requisition_description);
    TextView title = (TextView) view.findViewById(R.id.create_req_channel_title);
    TextView instructions = (TextView) view.findViewById(R.id.create_req_channel_instructions);
    TextView childNames = (TextView) view.findViewById(R.id.create_req_channel_child_names);
    sendButton = (Button) view.findViewById(R.id.create_requisition_button);
    sendButton.setOnClickListener(this);
    descriptionField.addTextChangedListener(this);
    // Starts disabled because the description is empty; onTextChanged enables it once text is
    // typed.
    setSendEnabled(false);
    loadingDialog = null;
    // Reset on each view creation so a fresh screen begins in single-request mode.
    sendingToStudents = false;

    if (getArguments() != null) {
      String channelJson = getArguments().getString("DELIVER_CHANNEL");
      try {
        channel = ChannelParser.parseChannel(new JSONObject(channelJson));
        title.setText(channel.getName());
        instructions.setText(channel.getInstructions());
        if (channel.getClients() != null && channel.getClients().size() > 0) {
          // Each client appends " name - class \n" to the text so far. For example, "Ann" in "5A"
          // and "Ben" with no class give " Ann - 5A \n Ben -  \n", and dropping the last two
          // characters leaves " Ann - 5A \n Ben - ".
          String childs = "";
          for (DetailedItem detailedItem : channel.getClients()) {
            String name = detailedItem.getStudentClass() != null
                    ? detailedItem.getStudentClass().getName() : "";
            childs = String.format("%1$s %2$s - %3$s \n", childs, detailedItem.getName(), name);
          }
          if (childs.length() >= 2) {
            // To remove the last " \n"
            childs = childs.substring(0, childs.length() - 2);
          }
          childNames.setText(childs);
        } else {
          // A channel with null or no clients hides the names line entirely.
          childNames.setVisibility(View.GONE);
        }
      } catch (JSONException e) {
        // Bad JSON only logs: channel stays null and the title, instructions and names keep their
        // layout defaults.
        e.printStackTrace();
      }
    }

    return view;
  }

  // Sends one request per student, taking each one off the list until none are left
  public void sendNextRequisition() {
    List<DetailedItem> items = channel.getClients();

    RequestView requestToSend = new RequestView();
    requestToSend.setDescription(descriptionField.getText().toString());
    requestToSend.setChannel(channel);

    // Progress is kept in the channel's own list, with one head item removed per call and put
    // back when its send fails. With no items from the start, one request is sent with no
    // client. After a student run empties the list, this call reports success and sends nothing.
    if (items != null && channel.getClients().size() > 0) {
      sendingToStudents = true;
      requestToSend.setClient(items.get(0));
      items.remove(0);

    } else if (sendingToStudents) {
      onSendFinished(true);
      requisitionListener.onRequisitionCreated();
      return;
    }

    if (loadingDialog == null) {
      // Only the first send of a run opens the dialog. Chained sends find it non-null and reuse
      // it.
      loadingDialog = LoadingDialog.newInstance(getActivity().getString(R.string
          .post_message_sending), false);
      listener.showDialog(loadingDialog);
    }

    getService().createRequisition(getSession(), requestToSend, new Response.Listener<List<RequestView>>() {
      @Override
      public void onResponse(List<RequestView> response) {
        // Each success starts the next send. An error ends the run, and the students not yet sent,
        // the failed one first, stay in the list for a retry.
        if (sendingToStudents) {
          sendNextRequisition();
        } else {
          onSendFinished(true);
          requisitionListener.onRequisitionCreated();
        }
      }
    }, new ErrorCallback() {
      @Override
      public void onError(Exception e) {
        // The client removed for this request goes back to the head of the list, so pressing send
        // again starts with it.
        if (requestToSend.getClient() != null) items.add(0, requestToSend.getClient());
        onSendFinished(false);
        // No toast is shown on failure; the host's handleError deals with the exception.
        listener.handleError(e);
      }
    });
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Make sure that container activity implement the callback interface
    try {
      // The host activity must implement OnCreateRequisitionListener. In this code
      // CreateRequisitionActivity does, and it closes with result -2.
      requisitionListener = (OnCreateRequisitionListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException("must implement interface OnCreateRequisitionListener.");
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

  @Override
  public void afterTextChanged(Editable s) { }

  @Override
  public void onClick(View v) {
    // Only the send button triggers a send; other clicks routed here are ignored.
    if (v.getId() == R.id.create_requisition_button) {
      sendNextRequisition();
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Runs on every change, so clearing the field disables sending again right away.
    if (TextUtils.isEmpty(descriptionField.getText().toString()))
      setSendEnabled(false);
    else
      setSendEnabled(true);
  }

  @Override
  public void onPause() {
    // Pending requests made through this fragment's service are cancelled whenever it pauses.
    getService().cancelRequests();
    super.onPause();
  }

  /**
   * Implemented by the host activity; called once per successful run, after the toast.
   */
  public interface OnCreateRequisitionListener {
    void onRequisitionCreated();
  }
}
