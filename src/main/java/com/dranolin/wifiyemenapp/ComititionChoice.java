package com.dranolin.wifiyemenapp;

/**
 * Both ids start at -1 and text at "" until assigned.
 */
public class ComititionChoice {
        long id=-1;
        long number=-1;
String text="";
        public boolean isCorrect;
}
