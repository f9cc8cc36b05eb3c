/*
 * Works out the app's menu entries. fetchMenus gets them from the server, saveMenus sorts them and
 * writes them to per-user preferences as JSON, and getMenus reads that stored value back on a
 * background task. With tabsOnly, getMenus returns the entries limitMenu picks as tabs; otherwise
 * it returns what filterMenu leaves, with the CHAT entry dropped when chat is disabled. Entries
 * that open in a browser and carry links are never picked by limitMenu. When the stored value
 * can't be read or parsed, defaultMenus is handed out instead.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.util.Log;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.JsonHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.MenuItemJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.MenuParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.PreferencesService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.task.BackgroundTask;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.task.TaskRunner;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

public class MenuServiceImpl implements PreferencesService {
    private AppDataManager storage;
    private Context context;

    public MenuServiceImpl(Context context) {
        this.storage = AppDataManager.getInstance(context);
        this.context = context;

    }

    /**
     * Returns the index of the first entry whose type is exactly CHAT, or -1 when there is none;
     * compareTo is case-sensitive.
     */
    private int findChatIndex(List<MenuTab> items) {
        int index = 0;
        for (index = 0; index < items.size(); index++)
            if (items.get(index).getType().compareTo("CHAT") == 0) return index;
        return -1;
    }

    /**
     * True only when the entry opens in a browser and has a non-null, non-empty links list;
     * limitMenu leaves such entries out.
     */
    private Boolean hasActiveLinks(MenuTab item) {
        if (!item.getOpenInBrowser()) {
            return false;
        } else {
            if (item.getLinks() != null && item.getLinks().size() != 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Fixed fallback for getMenus with FEED, PENDENCIAS, AGENDA and CONFIGURACAO; it is returned
     * as is, whatever chatEnabled or tabsOnly were.
     */
    private List<MenuTab> defaultMenus() {
        List<MenuTab> menus = new ArrayList<MenuTab>();
        menus.clear();

        menus.add(MenuTab.create(R.string.feed_fragment_action_bar_title, 0, "FEED"));
        menus.add(MenuTab.create(R.string.pendency_fragment_action_bar_title, 1,
                "PENDENCIAS"));
        menus.add(MenuTab.create(R.string.calendar_fragment_action_bar_title, 2,
                "AGENDA"));

        menus.add(MenuTab.createFull(R.string.configurations_fragment_action_bar_title, 4,
                "CONFIGURACAO", R.drawable.ic_more_horiz, R.drawable.ic_more_horiz));

        return menus;
    }

    /**
     * Returns the entries limitMenu did not pick by removing those it did from items in place, so
     * the caller's list is changed and returned. Example with MAX_TABS 4 and no linked entries:
     * [A, B, CHAT, D, E, F] gives aux [A, B, CHAT, D, E]. With chat enabled, CHAT at 2 is below 4,
     * so E leaves aux and the result is [E, F]; with chat disabled, the result is [F].
     */
    private List<MenuTab> filterMenu(Boolean chatEnabled, List<MenuTab> items) {
        List<MenuTab> aux = limitMenu(items);
        if (chatEnabled) {
            int index = findChatIndex(items);
            // The chat index comes from items but is compared with the size of aux; when the test
            // holds, the last entry of aux is not removed from items and so stays in the returned
            // list.
            if (index >= 0 && index < aux.size() - 1) {
                aux.remove(aux.size() - 1);
            }
        } else {
            int index = findChatIndex(items);
            // CHAT is removed after aux was built, so aux may still hold it; the removal loop
            // below then finds nothing more to remove for it.
            if (index >= 0) items.remove(index);
        }
        // List.remove(Object) matches by equals and removes one occurrence per aux entry.
        for (MenuTab m : aux) items.remove(m);
        return items;
    }

    /**
     * Walks items in order and collects up to MAX_TABS entries without active links, stopping
     * early when the list runs out. Example: A (no links), B (enabled with links), C (disabled)
     * gives [A, C] when MAX_TABS is at least 2.
     */
    private List<MenuTab> limitMenu(List<MenuTab> items) {
        List<MenuTab> aux = new ArrayList<>();
        Boolean interrupt = false;
        int i = 0;

        do {
            // The loop stops once aux is as large as items, aux reaches MAX_TABS, or i reaches the
            // end; an empty list stops at once with aux empty.
            if (items.size() != aux.size() && aux.size() != PreferenceKeys.MAX_TABS && items.size() != i) {
                MenuTab item = items.get(i);
                if (!this.hasActiveLinks(item)) {
                    aux.add(item);
                }
                // i counts every entry looked at, linked or not, so the extra search below starts
                // right after the last one examined.
                i++;
            } else interrupt = true;
        } while (!interrupt);
        // Only when a CHAT entry sits before MAX_TABS, one more entry without active links, past
        // those the loop looked at, is added, so the result can hold MAX_TABS + 1 items.
        int chatIndex = findChatIndex(items);
        if (chatIndex >= 0 && chatIndex < PreferenceKeys.MAX_TABS && items.size() > PreferenceKeys.MAX_TABS) {
            // Example with MAX_TABS 4 and [A, B, CHAT, D, E, F]: the loop stops at i 4 holding [A,
            // B, CHAT, D], and this loop adds E.
            for (int pos = i; pos < items.size(); pos++) {
                if (!hasActiveLinks(items.get(pos))) {
                    aux.add(items.get(pos));
                    break;
                }
            }
        }
        return aux;
    }

    /**
     * Reads only stored menus and makes no network call, so fetchMenus must have stored something
     * for this user or the defaults come back.
     */
    @Override
    public void getMenus(final Boolean chatEnabled, final Boolean tabsOnly,
                         final Response.Listener<List<MenuTab>> listener) {
        BackgroundTask task = new BackgroundTask() {
            @Override
            public Object compute() {
                String name = storage.resolveUserKey(PreferenceKeys.MENUS_PREFS);
                String jsonstring = storage.getString(name, PreferenceKeys.MENUS_KEY);
                List<MenuTab> menus;
                try {
                    JSONArray jsonArray = new JSONArray(jsonstring);

                    List<MenuTab> tabs = MenuParser.menusFromArray(jsonArray);
                    // With tabsOnly only the entries limitMenu collects are returned; otherwise
                    // filterMenu returns the rest. Any exception while parsing or filtering, such
                    // as an unparsable stored value, ends as null.
                    if (tabsOnly)
                        menus = limitMenu(tabs);
                    else
                        menus = filterMenu(chatEnabled, tabs);
                } catch (Exception e) {
                    menus = null;
                }
                return menus;
            }

            @Override
            public void deliver(Object result) {
                // Swapping in defaultMenus whenever compute returned null means the listener never
                // receives null.
                if (result != null) {
                    listener.onResponse((List<MenuTab>) result);
                } else {
                    listener.onResponse(defaultMenus());
                }
            }
        };

        new TaskRunner().execute(task);
    }

    /**
     * A failure to build the token body is caught by the outer catch and reported before any
     * request is queued; the request uses the tag REQUEST_EVENT_TYPE, which
     * EventServiceImpl.cancelEventTypes cancels.
     */
    @Override
    public void fetchMenus(String token, final Response.Listener<List<MenuTab>> listener,
                           final ErrorCallback errorCallback) {

        try {
            JSONObject json = JsonHelper.buildToken(token);

            JsonRequest request = new JsonRequest(Request.Method.POST, "https://api.example/api/menu/RecuperarMenusPorUsuario", json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // Parsing before saving means a malformed response reaches
                                // errorCallback and nothing is stored.
                                final List<MenuTab> listMenu = MenuParser.menusFromJson(response);

                                Log.d("Menus", response.toString());

                                // the server list is delivered once the menus are stored
                                saveMenus(response, new Response.Listener<Boolean>() {
                                    @Override
                                    public void onResponse(Boolean result) {
                                        // The Boolean from saveMenus is ignored: the parsed list
                                        // is delivered whether or not storing succeeded, but only
                                        // after the save task has finished.
                                        listener.onResponse(listMenu);
                                    }
                                });

                            } catch (JSONException e) {
                                errorCallback.onError(e);
                            } catch (CodedException e) {
                                errorCallback.onError(e);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    errorCallback.onError(error);
                }
            });

            RequestQueueManager.getInstance(this.context).addRequest(request, "REQUEST_EVENT_TYPE");
        } catch (JSONException e) {
            errorCallback.onError(e);
        }
    }

    /**
     * Parses the response again on a background task, sorts the entries by MenuTab's own ordering
     * and stores the result of buildMenuItemList, which getMenus later parses with new JSONArray.
     * Delivers true on success and false on a JSONException or CodedException.
     */
    public void saveMenus(final JSONObject menus, final Response.Listener<Boolean> listener) {
        BackgroundTask task = new BackgroundTask() {
            @Override
            public Object compute() {
                boolean result;
                try {
                    String name = storage.resolveUserKey(PreferenceKeys.MENUS_PREFS);
                    List<MenuTab> tabs = MenuParser.menusFromJson(menus);
                    // The sorted order is what getMenus later works on, and limitMenu and
                    // filterMenu pick entries by position.
                    Collections.sort(tabs);
                    JSONArray items = new JSONArray();
                    for (MenuTab item : tabs) {
                        items.put(MenuItemJson.buildMenuItem(item));
                    }
                    storage.putString(name, PreferenceKeys.MENUS_KEY, MenuItemJson.buildMenuItemList(tabs).toString());
                    result = true;
                } catch (JSONException | CodedException e) {
                    result = false;
                }

                return result;
            }

            @Override
            public void deliver(Object result) {
                listener.onResponse((Boolean) result);
            }
        };

        new TaskRunner().execute(task);
    }

}
