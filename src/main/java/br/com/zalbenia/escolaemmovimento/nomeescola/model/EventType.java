/*
 * Fixed table mapping each event code to a drawable and a color resource id. getAll builds the
 * table on its first call and afterwards keeps returning that same list; findByCode scans it in
 * list order and returns the first entry with the code. The constructor is private, so buildAll is
 * the only place instances are made.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.List;

public class EventType {
    private int smallIcon;
    private int icon;
    private int code;
    private int colorRes;

    /**
     * Filled lazily by getAll, which hands out this list itself, so a caller that adds or removes
     * entries changes what every later lookup sees.
     */
    private static List<EventType> cachedTypes = null;

    private EventType(int code, int smallIcon, int icon, int color) {
        this.code = code;
        this.smallIcon = smallIcon;
        this.icon = icon;
        this.colorRes = color;
    }

    // Unknown codes fall back to type 5.
    public static EventType findByCode(int code) {
        for (EventType t: getAll()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        // Terminates because code 5 is in the table; without it this call would recurse until
        // StackOverflowError. Codes 9 and 10, for example, land here.
        return findByCode(5);
    }

    public static List<EventType> getAll() {
        if (cachedTypes == null) {
            cachedTypes = buildAll();
        }
        return cachedTypes;

    }
    private static List<EventType> buildAll() {
        // List order is lookup order, not code order (21, 22, 19 and 20 follow 24); if a code
        // appeared twice, only the earlier entry would ever be found.
        List<EventType> items = new ArrayList<>();
        // Every entry passes the same drawable as both icons. Several codes share one look, such
        // as 13, 14 and 15 reusing the icon and color of 8.
        items.add(new EventType(1, R.drawable.ic_alimentacao, R.drawable.ic_alimentacao, R.color.color_alimentation));
        items.add(new EventType(2, R.drawable.ic_banheiro, R.drawable.ic_banheiro, R.color.color_physiology));
        items.add(new EventType(3, R.drawable.ic_foto, R.drawable.ic_foto, R.color.color_photo));
        items.add(new EventType(4, R.drawable.ic_sono, R.drawable.ic_sono, R.color.color_sleeping));
        items.add(new EventType(5, R.drawable.ic_comunicado, R.drawable.ic_comunicado, R.color.color_comunication));
        items.add(new EventType(6, R.drawable.ic_comunicado, R.drawable.ic_comunicado, R.color.color_chat_log));
        items.add(new EventType(7, R.drawable.ic_medicacao, R.drawable.ic_medicacao, R.color.color_medication));
        items.add(new EventType(8, R.drawable.ic_evento, R.drawable.ic_evento, R.color.color_evento));
        items.add(new EventType(11, R.drawable.ic_presenca, R.drawable.ic_presenca, R.color.color_presenca));
        items.add(new EventType(12, R.drawable.ic_presenca, R.drawable.ic_presenca, R.color.color_ausencia));
        items.add(new EventType(13, R.drawable.ic_evento, R.drawable.ic_evento, R.color.color_evento));
        items.add(new EventType(14, R.drawable.ic_evento, R.drawable.ic_evento, R.color.color_evento));
        items.add(new EventType(15, R.drawable.ic_evento, R.drawable.ic_evento, R.color.color_evento));
        items.add(new EventType(16, R.drawable.ic_relatorio, R.drawable.ic_relatorio, R.color.color_comunication));
        items.add(new EventType(17, R.drawable.ic_relatorio, R.drawable.ic_relatorio, R.color.color_comunication));
        items.add(new EventType(18, R.drawable.ic_noticias, R.drawable.ic_noticias, R.color.color_noticias));
        items.add(new EventType(23, R.drawable.ic_banho, R.drawable.ic_banho, R.color.color_banho));
        items.add(new EventType(24, R.drawable.ic_banho_sol, R.drawable.ic_banho_sol, R.color.color_banho_sol));

        items.add(new EventType(21, R.drawable.ic_entrada, R.drawable.ic_entrada, R.color.color_chegada));
        items.add(new EventType(22, R.drawable.ic_saida, R.drawable.ic_saida, R.color.color_saida));
        items.add(new EventType(19, R.drawable.ic_ocorrencia, R.drawable.ic_ocorrencia, R.color.color_ocorrencia));
        items.add(new EventType(20, R.drawable.ic_portifolio, R.drawable.ic_portifolio, R.color.color_portfolio));
        items.add(new EventType(25, R.drawable.ic_atividade, R.drawable.ic_atividade, R.color.color_portfolio));
        return items;
    }

    public int getIcon() {
        return icon;
    }

    public int getCode() {
        return code;
    }
}
