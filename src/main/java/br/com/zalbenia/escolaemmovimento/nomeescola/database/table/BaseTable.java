/*
 * Empty base class with no members, extended by each table class here.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.table;

public class BaseTable {
}
