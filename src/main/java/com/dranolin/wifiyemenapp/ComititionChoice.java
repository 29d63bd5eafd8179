/*
 * Plain holder for two IDs that default to -1, a text and a correctness flag.
 */
package com.dranolin.wifiyemenapp;

public class ComititionChoice {
        long firstId=-1;
        long secondId=-1;
String text="";
        public boolean isCorrect;
}
