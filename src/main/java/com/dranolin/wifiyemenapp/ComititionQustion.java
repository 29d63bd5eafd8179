/*
 * Holds one competition question with its dates, start and end times, answer counts, winner count
 * and prize amount, and formats numbers for display.
 */
package com.dranolin.wifiyemenapp;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class ComititionQustion {
    public long ID, theNumber;
    public String comititionName, question, dateStart, dateEnd, enterTime, doneTime, endTime, startTimeType, endTimeType, timeEndText, timeStartTxt;
    public int timeStartHour, timeStartMinute, timeEndHour, timeEndMinute, comDays;
    public boolean isEnd, isDone;
    public int countWiner, countAnswer, countAnswerTrue, countAnswerFalse;
    public double prizeAmount;

    /**
     * A new question has ID and number -1, empty texts, zero counts, and both time types set to
     * the same marker string.
     */
    public ComititionQustion() {
        this.ID = -1;
        this.theNumber = -1;
        this.comititionName = "";
        this.question = "";
        this.dateStart = "";
        this.dateEnd = "";
        this.enterTime = "";
        this.doneTime = "";
        this.endTime = "";
        this.startTimeType = "ص";
        this.endTimeType = "ص";
        this.timeEndText = "";
        this.timeStartTxt = "";
        this.timeStartHour = 0;
        this.timeStartMinute = 0;
        this.timeEndHour = 0;
        this.timeEndMinute = 0;
        this.comDays = 0;
        this.countWiner = 0;
        this.countAnswer = 0;
        this.countAnswerTrue = 0;
        this.countAnswerFalse = 0;
        this.prizeAmount = 0;
    }

    /**
     * Groups thousands with commas and keeps up to four decimals, dropping trailing zeros, so
     * 1234567.5 becomes "1,234,567.5" and 2.0 becomes "2". Locale.US fixes the separators whatever
     * the device locale.
     */
    public String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        formatter.applyPattern("#,###.####");
        return formatter.format(d);
    }


}
