/*
 * Question kinds, each tied to a numeric type id, with lookups by id and by name. The ids follow
 * no declaration order, e.g. select is 3 and text is 2.
 */
package com.dranomex.leader.cpm.surveys.entities;

public enum QuestionType {

    unused(0),
    select(3),
    check(7),
    dropdown(5),
    memo(6),
    text(2),
    multi(4),
    rating(8),
    formname(15),
    integer(9),
    _double(10),
    currency(14),
    date(11),
    time(12),
    datetime(13),
    selectSearch(16),
    spec(998),
    other(999);

    private int typeId;

    QuestionType(int typeId) {
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Linear search over every value. An id with no match, e.g. 1, returns null rather than other.
     */
    public static QuestionType fromTypeId(int typeId) {
        for(QuestionType type: QuestionType.values()) {
            if (type.getTypeId()==typeId) {
                return type;
            }
        }
        return null;
    }

    /**
     * Names match ignoring case; "double" maps to _double and "select_search" to selectSearch.
     * Every other name, including "dropdown", "unused" and "spec", falls back to other. A null str
     * throws NullPointerException.
     */
    public static QuestionType fromString(String str) {
        if (str.equalsIgnoreCase("select")) return select;
        else if (str.equalsIgnoreCase("check")) return check;
        else if (str.equalsIgnoreCase("text")) return text;
        else if (str.equalsIgnoreCase("memo")) return memo;
        else if (str.equalsIgnoreCase("multi")) return multi;
        else if (str.equalsIgnoreCase("rating")) return rating;
        else if (str.equalsIgnoreCase("formname")) return formname;
        else if (str.equalsIgnoreCase("integer")) return integer;
        else if (str.equalsIgnoreCase("double")) return _double;
        else if (str.equalsIgnoreCase("currency")) return currency;
        else if (str.equalsIgnoreCase("date")) return date;
        else if (str.equalsIgnoreCase("time")) return time;
        else if (str.equalsIgnoreCase("datetime")) return datetime;
        else if (str.equalsIgnoreCase("select_search")) return selectSearch;
        else return other;
    }

}
