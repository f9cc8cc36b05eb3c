package br.com.zalbenia.escolaemmovimento.nomeescola.model.report;

import java.util.List;

/**
 * Status result. Warnings and errors start null and have no accessors in this class.
 */
public class StatusInfo {

    private int count;
    private String code = null;
    private String message;
    private List<String> warnings = null;
    private List<String> errors = null;

    public StatusInfo()  {

    }

    public StatusInfo(String code, int count, String message) {

        this.code = code;
        this.count = count;
        this.message = message;
    }


    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public int getLoadType() {
        return count;
    }
}
