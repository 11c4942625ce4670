/*
 * Turns a map of string parameters keyed by JavaScript-side names into calendar event values keyed
 * by calendar field names, then copies them into an Intent as extras. The constructor fills
 * mCalJsPair, the name table, and keeps the caller's map in mJsParams. Each add or validate method
 * reads one key, checks or converts it and writes the result into mCalendarParams, returning the
 * builder for chaining. Dates become epoch milliseconds, transparency and status become integer
 * codes, and the frequency-related keys are merged into one recurrence rule string. buildIntent
 * then copies each entry as a long, int or String extra.
 */
package com.ixridor.sdk.builders;

import android.content.Intent;

import com.ixridor.sdk.utils.builders.DayInMonthParser;
import com.ixridor.sdk.utils.builders.DayInWeekParser;
import com.ixridor.sdk.utils.builders.DayInYearlyParser;
import com.ixridor.sdk.utils.builders.MonthInYearParser;
import com.ixridor.sdk.network.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarEventBuilder {

	public static final String JS_PARAM_DESCRIPTION = "description";
	public static final String JS_PARAM_START = "start";
    public static final String JS_PARAM_END = "end";
    public static final String JS_PARAM_LOCATION = "location";
    public static final String JS_PARAM_SUMMARY = "summary";
    public static final String JS_PARAM_TRANSPARENCY = "transparency";
    public static final String JS_PARAM_STATUS = "status";
    /**
     * Holds the same string as JS_PARAM_FREQUENCY; it exists so the name table maps "frequency" to
     * the "rrule" output key used by addReccurence.
     */
    private static final String JS_PARAM_RECURRENCE = "frequency";
    
	public static final String JS_PARAM_FREQUENCY = "frequency";
	public static final String JS_PARAM_INTERVAL = "interval";
	public static final String JS_PARAM_DAYS_IN_WEEK = "daysInWeek";
	public static final String JS_PARAM_DAYS_IN_MONTH = "daysInMonth";
	public static final String JS_PARAM_WEEKS_IN_MONTH = "weeksInMonth";
	public static final String JS_PARAM_MONTHS_IN_YEAR = "monthsInYear";
	public static final String JS_PARAM_EXPIRES = "expires";
	public static final String JS_PARAM_DAYS_IN_YEAR = "daysInYear";
	
	public enum ReccurenceFrequency{
    	/**
    	 * Each value is the lowercase text that parseType matches; UNDEFINED with an empty value
    	 * is the fallback for anything else.
    	 */
    	UNDEFINED(""), DAILY("daily"), WEEKLY("weekly"), MONTHLY("monthly"), YEARLY("yearly");
    	private String value;

    	ReccurenceFrequency(String s){
    		value = s;
    	}
    	
    	public String getValue(){
    		return value;
    	}
    	
    	/**
    	 * Matching is exact and case-sensitive, so "Weekly" yields UNDEFINED; a null argument
    	 * throws NullPointerException, which is why addReccurence checks for null first.
    	 */
    	public static ReccurenceFrequency parseType(String s){
    		if(s.equals(DAILY.getValue())) return DAILY;
    		if(s.equals(WEEKLY.getValue())) return WEEKLY;
    		if(s.equals(MONTHLY.getValue())) return MONTHLY;
    		if(s.equals(YEARLY.getValue())) return YEARLY;

    		return UNDEFINED;
    	}
    	
    }


	/**
	 * Values are only String, Long or Integer as this class fills it, which is what buildIntent's
	 * type checks rely on.
	 */
	private HashMap<String, Object> mCalendarParams;
    private Map<String, String> mJsParams;
    /**
     * Its keys are the only names accepted by validateNotNull and addParamIfNotNull; an unknown
     * key there throws.
     */
    private HashMap<String, String> mCalJsPair = new HashMap<String, String>();
    
    public static CalendarEventBuilder start(Map<String, String> jsParams) throws IllegalArgumentException{
    	return new CalendarEventBuilder(jsParams);
    }

    private CalendarEventBuilder(Map<String, String> jsParams) throws IllegalArgumentException{
    	if(jsParams == null){
    		throw new IllegalArgumentException("Javascript parameters cannot be null.");
    	}
    	// The caller's map is kept by reference, so later changes to it are seen by every add
    	// call.
    	mJsParams = jsParams;
    	mCalendarParams = new HashMap<String, Object>();
        mCalJsPair.put(JS_PARAM_DESCRIPTION, "title");
        mCalJsPair.put(JS_PARAM_START, "beginTime");
        mCalJsPair.put(JS_PARAM_END, "endTime");
        mCalJsPair.put(JS_PARAM_LOCATION, "eventLocation");
        mCalJsPair.put(JS_PARAM_SUMMARY, "description");
        mCalJsPair.put(JS_PARAM_TRANSPARENCY, "availability");
        mCalJsPair.put(JS_PARAM_STATUS, "eventStatus");
        mCalJsPair.put(JS_PARAM_RECURRENCE, "rrule");
    }
    
    /**
     * Checks presence only: a key mapped to null or "" still passes, and nothing is written to the
     * output.
     */
    public CalendarEventBuilder validateNotNull(String key) throws IllegalArgumentException{
    	if(!mCalJsPair.containsKey(key)) throw new IllegalArgumentException("No such calendar event: " + key);
    	if(!mJsParams.containsKey(key)){
    		throw new IllegalArgumentException("Parameter '" + key + "' is mandatory to be provided!");
    	}
    	return this;
    }
    
    /**
     * Copies the value unchanged under the calendar name; an absent, null or empty value is
     * skipped silently, while an unknown key throws.
     */
    public CalendarEventBuilder addParamIfNotNull(String key) throws IllegalArgumentException{
    	if(!mCalJsPair.containsKey(key)) throw new IllegalArgumentException("No such calendar event: " + key);
    	if(mJsParams.containsKey(key) && mJsParams.get(key) != null && mJsParams.get(key).length() >0){
    		mCalendarParams.put(mCalJsPair.get(key), mJsParams.get(key));
    	}
    	return this;
    }
    
    /**
     * A missing or empty value is skipped, but a value that matches none of the patterns throws; a
     * parsed date is stored as a Long of epoch milliseconds.
     */
    public CalendarEventBuilder addValidDate(String key){ //start or end
    	boolean isKeyValid = false;
    	if(key.equals(JS_PARAM_START) || key.equals(JS_PARAM_END)) isKeyValid = true;
    	if(!isKeyValid) throw new IllegalArgumentException("Method addValidDate can only be used with '"+JS_PARAM_START+"','"+
    			JS_PARAM_END+"' key'. '" + key + "' was used.");
    	
    	if(mJsParams.containsKey(key) && mJsParams.get(key) != null && mJsParams.get(key).length() >0){
    		Date startDateTime = parseDate(mJsParams.get(key));
    		if(startDateTime == null) throw new IllegalArgumentException("Invalid date format. Possible patterns: " + printPatterns());
    		mCalendarParams.put(mCalJsPair.get(key), startDateTime.getTime());
    	}
    	return this;
    }
    
    /**
     * Tried in order: XXX takes an offset such as "Z" or "+02:00", ZZZ takes "+0200". A time part
     * "T10:30+02:00" matches the first pattern, while "T10:30:00+0200" fails the first two and
     * matches the third.
     */
    private static final String[] CALENDAR_FORMAT = new String[]{"yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
    		"yyyy-MM-dd'T'HH:mm:ssZZZ", "yyyy-MM-dd'T'HH:mmZZZ"};
    
    /**
     * Returns the first pattern's successful result, or null when every pattern fails; any
     * exception from a pattern, including one from a null string, is swallowed and the next
     * pattern is tried.
     */
    private Date parseDate(String dateString){
    	for(String dateFormatPattern : CALENDAR_FORMAT){
    		try { 
            	// A new formatter per attempt, in the default locale and time zone; the offset in
            	// the text fixes the instant.
            	Date dt = new SimpleDateFormat(dateFormatPattern).parse(dateString);
            	return dt;
            } catch(ParseException | IllegalArgumentException e) {

            } catch (Exception e){
            	
            }
    	}
		return null;
    }
    
    /**
     * Produces the four patterns joined by commas and ending in a full stop, for error messages.
     */
    private String printPatterns(){
    	StringBuilder stringBuffer = new StringBuilder();
    	for(int i = 0; i < CALENDAR_FORMAT.length; i++){
    		stringBuffer.append(CALENDAR_FORMAT[i]);
    		if(i < CALENDAR_FORMAT.length -1) stringBuffer.append(",");
    	}
    	return stringBuffer.append(".").toString();
    }
    
    /**
     * Matches case-insensitively: "transparent" stores 1 and "opaque" stores 0; any other value is
     * ignored without an error.
     */
    public CalendarEventBuilder addValidTransparency(String key){ //transparent, opaque
    	if(!key.equals(JS_PARAM_TRANSPARENCY)) throw new IllegalArgumentException("Method addValidTransparency() can only be used with '" +
    			JS_PARAM_TRANSPARENCY + "' key.  '" + key + "' was used.");
    	if(!mCalJsPair.containsKey(key)) throw new IllegalArgumentException("No such calendar event: " + key);
    	if(mJsParams.containsKey(key) && mJsParams.get(key) != null){
    		if(mJsParams.get(key).toLowerCase().equals("transparent")){
    			mCalendarParams.put("availability", 1);	
    		} else if(mJsParams.get(key).toLowerCase().equals("opaque")){
    			mCalendarParams.put("availability", 0);
    		}
    	}
    	return this;
    }
    
    /**
     * Case-insensitive mapping: pending and tentative both store 0, confirmed stores 1 and
     * cancelled stores 2; other values are ignored.
     */
    public CalendarEventBuilder addValidStatus(String key){ //pending, confirmed, tentative, cancelled
    	if(!key.equals(JS_PARAM_STATUS)) throw new IllegalArgumentException("Method addValidStatus() can only be used with '" +
    			JS_PARAM_STATUS + "' key. '" + key + "' was used.");
    	if(!mCalJsPair.containsKey(key)) throw new IllegalArgumentException("No such calendar event: " + key);
    	if(mJsParams.containsKey(key) && mJsParams.get(key) != null){
    		if(mJsParams.get(key).toLowerCase().equals("pending")){
    			mCalendarParams.put("eventStatus", 0);	
    		} else if(mJsParams.get(key).toLowerCase().equals("tentative")){
    			mCalendarParams.put("eventStatus", 0);
    		} else 	if(mJsParams.get(key).toLowerCase().equals("confirmed")){
    			mCalendarParams.put("eventStatus", 1);
    		} else 	if(mJsParams.get(key).toLowerCase().equals("cancelled")){
    			mCalendarParams.put("eventStatus", 2);
    		}
    	}
    	return this;
    }
    
    /**
     * Builds a recurrence rule in which every part ends with ";". For example, frequency "daily"
     * with interval "3" gives "FREQ=DAILY;INTERVAL=3;". Without a known frequency nothing is
     * stored.
     */
    public CalendarEventBuilder addReccurence(){
    	if(mJsParams.containsKey(JS_PARAM_FREQUENCY) && mJsParams.get(JS_PARAM_FREQUENCY) != null){
    		ReccurenceFrequency reccurence = ReccurenceFrequency.parseType(mJsParams.get(JS_PARAM_FREQUENCY));
    		if(reccurence == ReccurenceFrequency.UNDEFINED) return this;
    		StringBuilder stringBuilder = new StringBuilder();
    		stringBuilder.append("FREQ=" + reccurence.getValue().toUpperCase() + ";");
    		
    		// A non-numeric, null or non-positive interval is logged and left out, with -1 serving
    		// as the "no interval" marker.
    		if(mJsParams.containsKey(JS_PARAM_INTERVAL)){
    			int numberInterval = -1;
    			try {
    				numberInterval = Integer.parseInt(mJsParams.get(JS_PARAM_INTERVAL));
    				if(numberInterval <= 0){
    					numberInterval = -1;
    					throw new NumberFormatException("Interval number cannot be lower than 1");
    				}
    			} catch (NumberFormatException e) {
    				Log.d("Error parsing interval for reccurence setting. " + e.getMessage());
    			}
    			
    			if(numberInterval > 0){
    				stringBuilder.append("INTERVAL=" + numberInterval + ";");	
    			}
    		}
    		
    		// One try covers all BY parts, so an IllegalArgumentException from a parser drops that
    		// part and any later ones in the block, while parts already appended stay. Days in a
    		// week are read only for WEEKLY.
    		try{
    			if(reccurence == ReccurenceFrequency.WEEKLY && mJsParams.containsKey(JS_PARAM_DAYS_IN_WEEK)){
    				stringBuilder.append("BYDAY=" + DayInWeekParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_WEEK)) + ";");	
    			} else if(reccurence == ReccurenceFrequency.MONTHLY){
    				if(mJsParams.containsKey(JS_PARAM_DAYS_IN_MONTH)){
    					stringBuilder.append("BYMONTHDAY="+ DayInMonthParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_MONTH)) + ";");
    				}
    				if(mJsParams.containsKey(JS_PARAM_WEEKS_IN_MONTH)){
    					Log.d("weeksInMonth is supported by providing it from year start to end.");
    					stringBuilder.append("BYWEEKNO="+ DayInMonthParser.getWeekInstance().parseAndPrint(mJsParams.get(JS_PARAM_WEEKS_IN_MONTH)) + ";");
    				}
    			} else if(reccurence == ReccurenceFrequency.YEARLY){
    				if(mJsParams.containsKey(JS_PARAM_DAYS_IN_YEAR)){
    					stringBuilder.append("BYYEARDAY="+ DayInYearlyParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_DAYS_IN_YEAR)) + ";");
    				}
    				if(mJsParams.containsKey(JS_PARAM_MONTHS_IN_YEAR)){
    					stringBuilder.append("BYMONTH="+ MonthInYearParser.getInstance().parseAndPrint(mJsParams.get(JS_PARAM_MONTHS_IN_YEAR)) + ";");
    				}
    			}
    		}catch(IllegalArgumentException e){
    			Log.d("Ignoring additional parameter adding. " + e.getMessage());
    		}
    		
    		// The expiry is parsed with the same patterns; an unparseable value is logged and left
    		// out rather than aborting the rule.
    		if(mJsParams.containsKey(JS_PARAM_EXPIRES) && mJsParams.get(JS_PARAM_EXPIRES) != null && mJsParams.get(JS_PARAM_EXPIRES).length() >0){
    			try {
    				Date startDateTime = parseDate(mJsParams.get(JS_PARAM_EXPIRES));
    				if(startDateTime == null) throw new IllegalArgumentException("Invalid date format. Possible patterns: " + printPatterns());
    				
    				// Formatted in the default time zone without a zone suffix, which gives UNTIL
    				// a local date-time.
    				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");  
    				stringBuilder.append("UNTIL=" + sdf.format(startDateTime) + ";");
    			} catch(IllegalArgumentException e){
    				Log.d("Ignoring expire parameter. " + e.getMessage());	
    			}
    		}
    	
    		// Stored under "rrule", the value mapped from JS_PARAM_RECURRENCE.
    		mCalendarParams.put(mCalJsPair.get(JS_PARAM_RECURRENCE), stringBuilder.toString());
    	}
    	
    	return this;
    }
    
    public HashMap<String, Object> buildParams() throws IllegalArgumentException{
    	// Returns the live map, so later add calls still change what the caller holds.
    	return mCalendarParams;
    }
    
    /**
     * Writes into the supplied Intent and returns it. Long values become long extras and Integer
     * values become int extras; anything else is cast to String.
     */
    public Intent buildIntent(Intent intent) {
        for (String key : mCalendarParams.keySet()) {
        	Object value = mCalendarParams.get(key);
        	if(value instanceof Long) {
        		intent.putExtra(key, (long) value);
        	} else if(value instanceof Integer) {
        		intent.putExtra(key, (int) value);
        	} else {
        		intent.putExtra(key, (String) value);
        	}
        }

        return intent;
    }

	@Override
	public String toString() {
		return "CalendarEventBuilder{" +
				"mCalendarParams=" + mCalendarParams +
				", mJsParams=" + mJsParams +
				", mCalJsPair=" + mCalJsPair +
				'}';
	}
}
