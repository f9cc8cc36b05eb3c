package br.com.zalbenia.escolaemmovimento.nomeescola.model.report;

import java.util.List;

/**
 * A sent messages request. Warnings and errors start null and have no accessors in this class.
 */
public class StatusInfo {

    private int loadType;
    private String token = null;
    private String lastMessageDate;
    private List<String> warnings = null;
    private List<String> errors = null;

    public StatusInfo()  {

    }

    public StatusInfo(String token, int loadType, String lastMessageDate) {

        this.token = token;
        this.loadType = loadType;
        this.lastMessageDate = lastMessageDate;
    }


    public String getToken() {
        return token;
    }

    public String getLastMessageDate() {
        return lastMessageDate;
    }

    public int getLoadType() {
        return loadType;
    }
}
