/*
 * Holds one worker's values as the strings read from the pool response; APIResponse fills each
 * field while parsing.
 */
package com.l.dan.dpmonitor;

public class APIWorker {

    public String worker; // name
    public String alive;
    public String hashrate;
    public String hashrate_below_threshold;
    public String hashrate_calculated;
    public String last_submit;
    public String second_since_submit; // seconds since last submit

    public void setLastSubmit(String last_submit) {
        this.last_submit = last_submit;
    }

}
