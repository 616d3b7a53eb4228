/*
 * Keeps one process-wide instance, created at class load, whose mTimeBar RecordViewProxy reads; it
 * stays null until assigned, as do the text fields.
 */
package com.dalvafen.eseecloud;

public class Storage {


    private static final Storage instance = new Storage();
    public TimeBar mTimeBar = null;
 
	public String connecting;
	public String connectFail;
	public String logining;
	public String loginFail ;
	public String timeOut ;
	public String loading ;
	public String searching ;
	public String searchNull ;
	public String searchFail ;
	public String playFail ;




    public static Storage getInstance() {
        return instance;
    }
}
