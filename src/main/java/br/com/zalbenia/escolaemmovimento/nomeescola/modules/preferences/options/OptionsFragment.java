/*
 * Shows the options menu as a list with a header (the user's first name and a generic round icon)
 * and a footer (the app version). onCreateView inflates the layout and attaches the header and
 * footer. onViewCreated fills them and sets the click listener. Rows appear only once updateBadges
 * supplies menu items, to which it appends three fixed account entries before creating the adapter
 * or swapping its list. Clicks are routed by item type to the listener inherited from
 * BaseFragment, for logout, external links or section navigation.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.preferences.options;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.image.ImageHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Opções do menu
 */
public class OptionsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;

    private View headerView;

    private View footerView;

    private OptionsAdapter adapter;

    /**
     * Rebuilt on each updateBadges call, and this is the list the adapter holds.
     */
    private List<MenuTab> drawerItems;

    private TextView userNameView;

    private ImageView userIconView;

    private TextView versionView;

    /**
     * Needs the views found in onCreateView. The name is set only for a session profile with a
     * non-empty first name; otherwise the layout's own text stays.
     */
    private void populateHeader() {
        Profile user = listener.getUserSession();
        if (user != null && !TextUtils.isEmpty(user.getFirstName())) {
            userNameView.setText(user.getFirstName());
        }

        userIconView.setImageBitmap(ImageHelper.decodeCircleResource(getResources(), R.drawable.icone_generico));
        userIconView.setVisibility(View.VISIBLE);

        String version = AppHelper.getAppVersionName(getActivity());
        // Joins the version label and the version name with a single space.
        versionView.setText(getResources().getString(R.string.version) + " " + version);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.options_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.options_list_view);

        // Inflated without a parent and added before any setAdapter call, which happens later in
        // updateBadges.
        headerView = inflater.inflate(R.layout.options_fragment_header, null, false);
        footerView = inflater.inflate(R.layout.options_fragment_footer, null, false);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        userNameView = (TextView) headerView.findViewById(R.id.header_user_name);
        userIconView = (ImageView) headerView.findViewById(R.id.header_user_icon);
        versionView = (TextView) footerView.findViewById(R.id.text_view_left_drawer_footer);

        // setNestedScrollingEnabled is only called on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setNestedScrollingEnabled(true);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        populateHeader();

        listView.setOnItemClickListener(this);
    }

    public void updateBadges(List<MenuTab> newDrawerItems){
        // Does nothing when isUnavailable() returns true; the current list stays as it is.
        if(!isUnavailable()){

            //lista preenchida com os itens recebidos
            drawerItems = new ArrayList<>();

            // Copies the received items into a new list, so the caller's list is not modified. A
            // null argument would throw here.
            for (MenuTab drawerItem : newDrawerItems) {
                drawerItems.add(drawerItem);
            }

            //itens adicionais (gerenciamento de conta)
            drawerItems.add(new MenuTab(getResources().getString(R.string.left_drawer_item_config), 0, "CONFIGURACAO"));

            MenuTab change_password = new MenuTab(getResources().getString(R.string.left_drawer_item_change_password), 1,
                    R.drawable.ic_nova_senha, R.drawable.ic_nova_senha, "ALTERAR_SENHA");

            drawerItems.add(change_password);

            // Logout is always the last row. Its type SAIR is what the adapter and onItemClick
            // check for.
            drawerItems.add(new MenuTab(getResources().getString(R.string.left_drawer_item_logoff), 2, R.drawable.icone_logout, R.drawable.icone_logout_selecionado, "SAIR"));


            // The first call creates the adapter and sets it after the header and footer were
            // added. Later calls only replace its items.
            if(adapter==null){
                adapter = new OptionsAdapter(getActivity(),drawerItems);
                listView.setAdapter(adapter);
            }else{
                adapter.setItems(drawerItems);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i counts the header row, so the item is read through the list's adapter. The
        // header and footer were added without data and yield null, which the check below skips.
        MenuTab drawerItem = (MenuTab)adapterView.getItemAtPosition(i);
        if (drawerItem != null) {
            // SAIR logs out and OUTROS opens external links. Every other type is passed on as a
            // section name.
            if (drawerItem.getType().compareTo("SAIR") == 0){
                listener.logout();
            } else if (drawerItem.getType().compareTo("OUTROS") == 0){
                listener.openExternalLinks(drawerItem);
            }else {
                listener.navigateToSection(drawerItem.getType());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
