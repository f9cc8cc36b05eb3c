package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import java.io.Serializable;

/**
 * Sixteen boxed flags, all starting false; setters accept null, so a flag can later read null.
 * Only flagE has a getter here. Serializable, so renaming or retyping a field changes the
 * serialized form.
 */
public class PermissionSet implements Serializable {

    private Boolean flagA = false;
    private Boolean flagB = false;
    private Boolean flagC = false;
    private Boolean flagD = false;
    private Boolean flagE = false;
    private Boolean flagF = false;
    private Boolean flagG = false;
    private Boolean flagH = false;
    private Boolean flagI = false;
    private Boolean flagJ = false;
    private Boolean flagK = false;
    private Boolean flagL = false;
    private Boolean flagM = false;
    private Boolean flagN = false;
    private Boolean flagO = false;
    private Boolean flagP = false;

    public Boolean getFlagE() {
        return flagE;
    }

    public void setAcceptsSunbath(Boolean flagK) {
        this.flagK = flagK;
    }

    public void setAcceptsArrival(Boolean flagL) {
        this.flagL = flagL;
    }

    public void setAcceptsDeparture(Boolean flagM) {
        this.flagM = flagM;
    }

    public void setAcceptsPortfolio(Boolean flagN) {
        this.flagN = flagN;
    }

    public void setAcceptsIncident(Boolean flagO) {
        this.flagO = flagO;
    }

    public void setAcceptsNews(Boolean flagP) {
        this.flagP = flagP;
    }

    public void setAcceptsCommunication(Boolean flagA) {
        this.flagA = flagA;
    }

    public void setAcceptsWc(Boolean flagB) {
        this.flagB = flagB;
    }

    public void setAcceptsFeeding(Boolean flagC) {
        this.flagC = flagC;
    }

    public void setAcceptsSleep(Boolean flagD) {
        this.flagD = flagD;
    }

    public void setAcceptsPhoto(Boolean flagE) {
        this.flagE = flagE;
    }

    public void setAcceptsChat(Boolean flagF) {
        this.flagF = flagF;
    }

    public void setAcceptsAttendance(Boolean flagH) {
        this.flagH = flagH;
    }

    public void setAcceptsInfirmary(Boolean flagG) {
        this.flagG = flagG;
    }

    public void setAcceptsAbsence(Boolean flagI) {
        this.flagI = flagI;
    }

    public void setAcceptsBath(Boolean flagJ) {
        this.flagJ = flagJ;
    }

    public boolean isAllowed() {
        return flagA;
    }
}
