/*
 * Stand-in for the barcodescanner library's ZBar Result: the text of a scanned code.
 */
package me.dm7.barcodescanner.zbar;

public class Result {
    private final String contents;

    Result(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
