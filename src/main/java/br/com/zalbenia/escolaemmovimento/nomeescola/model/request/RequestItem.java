/*
 * Adds no members to Profile; RequestView uses it as the attendant's type.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;

public class RequestItem extends Profile {
}
