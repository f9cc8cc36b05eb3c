package br.com.zalbenia.escolaemmovimento.nomeescola.model.chat;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Profile;

/**
 * A chat conversation as parsed from the server or from a conversas row; it carries the same
 * properties as grade.Profile, which the lists and ConversationTable use.
 */
public class Conversation extends Profile {
}
