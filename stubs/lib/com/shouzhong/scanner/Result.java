// Stand-in for com.shouzhong.scanner.Result: only the fields the app reads from an ID-card scan.
package com.shouzhong.scanner;

/**
 * One scan result.
 */
public class Result {
    /** The name on the card. */
    public String name;
    /** The card number. */
    public String cardNum;
    /** The path of the saved picture. */
    public String path;
}
