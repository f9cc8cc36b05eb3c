/*
 * Orders SchoolPeriod objects by their string ids read as integers, so "9" sorts before "10"
 * rather than after it as text would.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.comparator;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;

import java.util.Comparator;

public class NumberIdComparator implements Comparator {

	public int compareNumbers(SchoolPeriod obj1, SchoolPeriod obj2) {
		// Ids must parse as int; a non-numeric or null id throws NumberFormatException.
		Integer code1 = Integer.valueOf(Integer.parseInt(obj1.getId()));
		Integer code2 = Integer.valueOf(Integer.parseInt(obj2.getId()));
		return code1.compareTo(code2);
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareNumbers((SchoolPeriod) lhs, (SchoolPeriod) rhs);
	}

}
