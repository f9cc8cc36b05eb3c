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

    public void setFlagK(Boolean flagK) {
        this.flagK = flagK;
    }

    public void setFlagL(Boolean flagL) {
        this.flagL = flagL;
    }

    public void setFlagM(Boolean flagM) {
        this.flagM = flagM;
    }

    public void setFlagN(Boolean flagN) {
        this.flagN = flagN;
    }

    public void setFlagO(Boolean flagO) {
        this.flagO = flagO;
    }

    public void setFlagP(Boolean flagP) {
        this.flagP = flagP;
    }

    public void setFlagA(Boolean flagA) {
        this.flagA = flagA;
    }

    public void setFlagB(Boolean flagB) {
        this.flagB = flagB;
    }

    public void setFlagC(Boolean flagC) {
        this.flagC = flagC;
    }

    public void setFlagD(Boolean flagD) {
        this.flagD = flagD;
    }

    public void setFlagE(Boolean flagE) {
        this.flagE = flagE;
    }

    public void setFlagF(Boolean flagF) {
        this.flagF = flagF;
    }

    public void setFlagH(Boolean flagH) {
        this.flagH = flagH;
    }

    public void setFlagG(Boolean flagG) {
        this.flagG = flagG;
    }

    public void setFlagI(Boolean flagI) {
        this.flagI = flagI;
    }

    public void setFlagJ(Boolean flagJ) {
        this.flagJ = flagJ;
    }
}
