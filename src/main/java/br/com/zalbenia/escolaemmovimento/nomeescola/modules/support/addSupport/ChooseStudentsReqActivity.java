/*
 * Lets the user pick students for a delivery channel received as JSON, then passes the channel
 * with only the picked students on to the requisition screen. onCreate calls loadChannel, which
 * parses the "DELIVER_CHANNEL" extra and gives the channel's clients to the base list.
 * saveSelection swaps the channel's clients for the selected values and starts
 * CreateRequisitionActivity. A -2 result from that screen is passed on to this activity's caller.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.addSupport;

import android.content.Intent;
import android.os.Bundle;

import br.com.zalbenia.escolaemmovimento.nomeescola.json.ChannelParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ListSelectionActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.serializer.request.RequestTypeSerializer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseStudentsReqActivity extends ListSelectionActivity {

    /**
     * Set only by loadChannel; stays null when the extras are missing or the JSON does not parse.
     */
    private RequestNode channel;

    @Override
    protected void saveSelection() {
        Intent intent = new Intent(this, CreateRequisitionActivity.class);
        try {
            // The selection replaces the full client list, so the next screen sees only the chosen
            // students. Any exception here, including from serialize, is logged and no screen
            // opens.
            channel.setClients(new ArrayList<DetailedItem>(selectedItems.values()));
            intent.putExtra("DELIVER_CHANNEL", RequestTypeSerializer.serialize(channel).toString());
            startActivityForResult(intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadChannel() {
        if (getIntent() != null && getIntent().getExtras() != null) {

            String channelJson = getIntent().getExtras().getString("DELIVER_CHANNEL");
            try {
                channel = ChannelParser.parseChannel(new JSONObject(channelJson));
                setItems(channel.getClients());
            } catch (JSONException e) {
                // Missing extras or JSON that does not parse both end with setItems(null) and
                // leave channel unset.
                setItems(null);
            }
        } else {
            setItems(null);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // -2 means a requisition was created; pass it on to the caller
        if (resultCode == -2) {
            setResult(-2);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadChannel();
    }
}
