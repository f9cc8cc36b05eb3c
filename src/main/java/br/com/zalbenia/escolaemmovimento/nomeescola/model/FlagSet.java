/*
 * Holds three boxed chat-related switches, each set on its own; only chatEnabled has a getter in
 * this class, so the two conversation flags cannot be read back through it.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

/**
 * Boxed flags start null, so isChatEnabled may return null and unboxing it throws.
 */
public class FlagSet {
    private Boolean chatEnabled;
    private Boolean studentConversationAllowed;
    private Boolean userConversationAllowed;

    public Boolean isChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(Boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public void setStudentConversationAllowed(Boolean studentConversationAllowed) {
        this.studentConversationAllowed = studentConversationAllowed;
    }

    public void setUserConversationAllowed(Boolean userConversationAllowed) {
        this.userConversationAllowed = userConversationAllowed;
    }
}
