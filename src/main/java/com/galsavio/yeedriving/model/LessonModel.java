/*
 * Describes one bookable lesson hour for a trainer: a date string plus an hour-of-day period,
 * booking status, attendance, price, rating, names and images of the people involved, tags and
 * comments. The date and period together give the lesson's start. getStartTime parses them,
 * getEndTime adds one hour, and getLastOperableTime derives 18:00 on the previous day; all three
 * build on getStartTime. Status and check-in codes are the constants declared below.
 */
package com.galsavio.yeedriving.model;

import com.galsavio.yeedriving.common.YCDebug;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LessonModel implements Serializable {

	private static final long serialVersionUID = 723980591596976643L;
	private Integer leid;
	private Integer tid;
	private Integer tfid;
	/**
	 * Holds only the day as "yyyy-MM-dd" text; the hour is kept separately in period.
	 */
	private String date;
	private Integer period;
	private Integer status ;  		//0： 可选  1: 已选  2: 已完成 -1: 不可选(已过时间)
	private Integer lid;
	private Integer checkIn;  		//是否出勤    0:未出勤  1:出勤
	private String content;
	private Float price;         // 价格
	private Float rating;         // 评分

    private String message;   //短信提示

	private String trainerUrl;
	private String learnerUrl;
	private String learnerReal;
	private String trainerReal;
    /**
     * seleted is read through isSeleted/setSeleted, while isSelected below is a separate public
     * field with no accessors.
     */
    private boolean seleted;
    private ArrayList<TagModel> tags;
    private ArrayList<CommentModel> comments;

    public boolean isSeleted() {
		return seleted;
	}

	public void setSeleted(boolean seleted) {
		this.seleted = seleted;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public static final int CHECKIN_NO = 0;
    public static final int CHECKIN_OK = 1;
	/**
	 * Values for status; the end states 2, 3 and 4 split finished lessons into normal, timed out
	 * and empty, beyond the values listed beside the field.
	 */
	public static final int STATUS_CAN_APPOINTMENT = 0;
	public static final int STATUS_MAKED_APPOINTMENT = 1;
	public static final int STATUS_CLOSED_APPOINTMENT = -1;
    public static final int STATUS_END_APPOINTMENT_NORMAL = 2;
    public static final int STATUS_END_APPOINTMENT_TIMEOUT = 3;
    public static final int STATUS_END_APPOINTMENT_EMPTY = 4;
	
	public Integer getLeid() {
		return leid;
	}
	
	public void setLeid(Integer leid) {
		this.leid = leid;
	}
	
	public Integer getTid() {
		return tid;
	}
	
	public void setTid(Integer tid) {
		this.tid = tid;
	}
	
	public Integer getTfid() {
		return tfid;
	}
	
	public void setTfid(Integer tfid) {
		this.tfid = tfid;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public Integer getPeriod() {
		return period;
	}
	
	public void setPeriod(Integer period) {
		this.period = period;
	}
	
	public Integer getStatus() {
		return status;
	}
	
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public Integer getLid() {
        // A missing lesson id is reported as -1, so this getter never returns null.
        if(lid==null){
            return -1;
        }
		return lid;
	}



	
	public void setLid(Integer lid) {
		this.lid = lid;
	}

	public Integer getCheckIn() {
		return checkIn;
	}

	public void setCheckIn(Integer checkIn) {
		this.checkIn = checkIn;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getRating() {
        return rating;
    }

    public void setRating(Float rating) {
        this.rating = rating;
    }

    public boolean isSelected = false;

    /**
     * Builds the start by parsing date plus the period zero-padded to two digits; for example,
     * period 9 appends " 09" and gives that day at 09:00. When date is null or parsing fails, the
     * current time is used instead.
     */
    public Date getStartTime(){
        Date startDate;
        if (getDate() == null) {
            startDate = new Date();
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
            try {
                startDate = sdf.parse(getDate() + " " + String.format("%02d", getPeriod()));
            } catch (ParseException e) {
                e.printStackTrace();
                YCDebug.Print(this, "Date is null");
                startDate = new Date();
            }

        }
        return startDate;
    }
    /**
     * One hour after getStartTime, so a lesson starting at 09:00 ends at 10:00.
     */
    public Date getEndTime(){
        Calendar c = Calendar.getInstance();
        Date startDate =  getStartTime();
        c.setTime(startDate);
        c.add(Calendar.HOUR, 1);

        return c.getTime();
    }

    /**
     * Moves the start back one calendar day and sets the hour to 18, keeping the start's minutes
     * and seconds, which are zero after a successful parse. A lesson starting at 09:00 therefore
     * gives 18:00 on the previous day.
     */
    public Date getLastOperableTime(){
        Calendar c = Calendar.getInstance();
        c.setTime(getStartTime());
        c.add(Calendar.DAY_OF_MONTH,-1);
        c.set(Calendar.HOUR_OF_DAY,18);
        return c.getTime();

    }

    public String getTrainerReal() {
        return trainerReal;
    }

    public void setTrainerReal(String trainerReal) {
        this.trainerReal = trainerReal;
    }

    public String getLearnerReal() {
        return learnerReal;
    }

    public void setLearnerReal(String learnerReal) {
        this.learnerReal = learnerReal;
    }

    public String getTrainerUrl() {
        return trainerUrl;
    }

    public void setTrainerUrl(String trainerUrl) {
        this.trainerUrl = trainerUrl;
    }

    public String getLearnerUrl() {
        return learnerUrl;
    }

    public void setLearnerUrl(String learnerUrl) {
        this.learnerUrl = learnerUrl;
    }

    public ArrayList<TagModel> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TagModel> tags) {
        this.tags = tags;
    }

    public ArrayList<CommentModel> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentModel> comments) {
        this.comments = comments;
    }
}
