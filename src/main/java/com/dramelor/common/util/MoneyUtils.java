/*
 * Looks up currency names and signs by code using index-aligned string arrays: currency_unit_code
 * supplies the codes, currency_unit_type the names and currency_unit_sign the signs.
 */
package com.dramelor.common.util;

import com.dramelor.R;

/**
 * 当前默认是 人民币
 */
public class MoneyUtils {
    public static String getMoneyNameByMark(String moneyMark) {
        String[] moneyNames= UIUtils.getStringArray(R.array.currency_unit_type);
        String[] moneyMarks= UIUtils.getStringArray(R.array.currency_unit_code);
        for (int i = 0; i <moneyMarks.length ; i++) {
            if (StringUtils.isNotEmpty(moneyMark)&&moneyMark.equals(moneyMarks[i])) {
                return moneyNames[i];
            }
        }
        // A code that matches nothing gets a fixed Chinese label.
        return "人民币";
    }

    public static String getMoneySignByMark(String moneyMark) {
        String[] moneySigns= UIUtils.getStringArray(R.array.currency_unit_sign);
        String[] moneyMarks= UIUtils.getStringArray(R.array.currency_unit_code);
        for (int i = 0; i <moneyMarks.length ; i++) {
            if (StringUtils.isNotEmpty(moneyMark)&&moneyMark.equals(moneyMarks[i])) {
                moneyMark=moneySigns[i];
                break;
            }
        }
        // Without a match the input code itself is returned unchanged, including null.
        return moneyMark;
    }
}
