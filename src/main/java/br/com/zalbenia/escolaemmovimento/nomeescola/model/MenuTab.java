/*
 * Describes one navigation tab: a title given as text or as a string resource id, an icon pair for
 * the normal and selected states, a type, a badge count and a sort order. The three-argument
 * constructors, and so create, pass the type through applyType, which normalizes it and picks
 * icons and usually the title resource. The five-argument constructors, and createFull, store type
 * and icons as given. compareTo orders tabs by ascending sortOrder, and updateCount sets badges
 * across a list by type.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.List;

public class MenuTab implements Comparable {

    private int sortOrder;
    /**
     * -1 means no title resource. It stays -1 unless a constructor, setTitleRes, or applyType with
     * a known type other than CONFIGURACAO sets one.
     */
    private int titleRes = -1;
    private int icon;
    private String title;
    /**
     * Boxed default of true; visible starts false, and this class has no setter for it.
     */
    private Boolean openInBrowser = true; 
    private List<ContactInfo> links;
    private Boolean visible = false;
    private String type;
    private int selectedIcon;
    private int badgeCount = 0;
    private String section;
    /**
     * Independent of sortOrder; compareTo never reads it.
     */
    private int position;

    public MenuTab() {

    }

    /**
     * Unlike the three-argument forms, this stores type verbatim and skips applyType, so an
     * unknown or empty type is not turned into OUTROS.
     */
    public MenuTab(String title, int sortOrder, int icon, int selectedIcon, String type) {
        this.title = title;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.type = type;
        this.sortOrder = sortOrder;
    }

    public MenuTab(int titleRes, int sortOrder, int icon, int selectedIcon, String type) {
        this.titleRes = titleRes;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        this.type = type;
        this.sortOrder = sortOrder;
    }

    public MenuTab(String title, int sortOrder, String type) {
        this.title = title;
        this.sortOrder = sortOrder;
        this.applyType(type);
    }
    
    /**
     * The given titleRes is overwritten by applyType for AGENDA, CHAT, FEED, PENDENCIAS and
     * ATENDIMENTO; it survives only for CONFIGURACAO and unknown types.
     */
    public MenuTab(int titleRes, int sortOrder, String type) {
        this.titleRes = titleRes;
        this.sortOrder = sortOrder;
        this.applyType(type);
    }

    public static MenuTab create(int titleRes, int sortOrder, String type) {
        return new MenuTab(titleRes, sortOrder, type);
    }

    /**
     * Parameter order differs from the constructor it calls: type comes before the icons here and
     * after them there.
     */
    public static MenuTab createFull(int titleRes, int sortOrder, String type, int icon, int selectedIcon) {
        return new MenuTab(titleRes, sortOrder, icon, selectedIcon, type);
    }

    /**
     * type is a regular expression that String.matches checks against the whole tab type, so
     * "CHAT|FEED" updates both kinds and "CHAT" does not match "CHAT_X". Tabs are changed in place
     * and the same list is returned, or null for a null list; a tab with a null type throws
     * NullPointerException.
     */
    public static List<MenuTab> updateCount(List<MenuTab> tabs, int badgeCount, String type){
        List<MenuTab> items = tabs;
        if (items != null) {
            for (MenuTab i : tabs) {
                if (i.getType().matches(type)) {
                    i.setBadgeCount(badgeCount);
                }
            }
        }
        return items;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int compareOrder(MenuTab i2) {
        // Plain subtraction of sort orders: 2 against 5 gives -3, so the lower sortOrder comes
        // first.
        return this.getSortOrder() - i2.getSortOrder();
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setOpenInBrowser(Boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
    }

    public void setSection(String section) {
        // Null or empty becomes GERAL; only MENU_ALUNO is kept as given, and any other string is
        // also stored as GERAL.
        if (TextUtils.isEmpty(section)) {
            this.section = "GERAL";
        } else {
            switch (section) {
                case "MENU_ALUNO":
                    this.section = "MENU_ALUNO";
                    break;
                case "GERAL":
                    this.section = "GERAL";
                default:
                    this.section = "GERAL";
                    break;
            }
        }
    }

    public void setLinks(List<ContactInfo> links) {
        this.links = links;
    }

    public Boolean getVisible() {
        return this.visible;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void applyType(String type) {
        // Normalizes before the switch, so a null or empty type ends in the OUTROS branch.
        if (TextUtils.isEmpty(type)) {
            type = "OUTROS";
        }
        // Each known type stores its own canonical string and sets both icons; the stored type is
        // what getType and updateCount see later.
        switch (type) {
            case "AGENDA":
                this.type = "AGENDA";
                this.setIcon(R.drawable.icone_calendario_topo);
                this.setSelectedIcon(R.drawable.icone_calendario_topo_selecionado);
                this.setTitleRes(R.string.calendar_fragment_action_bar_title);
                break;
            case "CHAT":
                this.type = "CHAT";
                this.setIcon(R.drawable.icone_chat_topo);
                this.setSelectedIcon(R.drawable.icone_chat_topo_selecionado);
                this.setTitleRes(R.string.chat_fragment_action_bar_title);
                break;
            case "FEED":
                this.type = "FEED";
                this.setIcon(R.drawable.icone_noticia_topo);
                this.setSelectedIcon(R.drawable.icone_noticia_topo_selecionado);
                this.setTitleRes(R.string.feed_fragment_action_bar_title);
                break;
            case "PENDENCIAS":
                this.type = "PENDENCIAS";
                this.setIcon(R.drawable.icone_notificacao_topo);
                this.setSelectedIcon(R.drawable.icone_notificacao_topo_selecionado);
                this.setTitleRes(R.string.pendency_fragment_action_bar_title);
                break;
            case "ATENDIMENTO":
                this.type = "ATENDIMENTO";
                this.setIcon(R.drawable.ic_atendimento);
                this.setSelectedIcon(R.drawable.ic_atendimento_selecionado);
                this.setTitleRes(R.string.attendance_fragment_action_bar_title);
                break;
            // No titleRes is set here, so the tab keeps whatever titleRes it already had.
            case "CONFIGURACAO":
                this.type = "CONFIGURACAO";
                this.setIcon(R.drawable.icone_configurar);
                this.setSelectedIcon(R.drawable.icone_configurar_selecionado);
                break;
            default:
                // An unrecognized type becomes OUTROS with the same link drawable for both states,
                // and the original string is lost.
                this.type = "OUTROS";
                this.setIcon(R.drawable.icon_link_topo_branco);
                this.setSelectedIcon(R.drawable.icon_link_topo_branco);
                break;
        }
    }

    @Override
    public int compareTo(Object o) {
        return this.compareOrder((MenuTab)o);
    }

    public String getTitle() {
        return title;
    }

    public void setSelectedIcon(int selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public int getIcon() {
        return icon;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public List<ContactInfo> getLinks() {
        return this.links;
    }

    public Boolean getOpenInBrowser() {
        return openInBrowser;
    }

    public String getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
