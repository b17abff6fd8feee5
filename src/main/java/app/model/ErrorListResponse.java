/*
 * Holds the play error entries of a netusb/getPlayErrorInfo reply as a list.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of netusb/getPlayErrorInfo.
 */
public class ErrorListResponse extends ProgramBase {
    public ArrayList<ErrorEntry> errors = new ArrayList<>();
}
