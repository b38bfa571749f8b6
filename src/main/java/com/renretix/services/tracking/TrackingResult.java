/*
 * Serializable response holding campaign tracking strings read by TrackingResultParser, with an
 * equals that compares seven of its eight fields and leaves app out.
 */
package com.renretix.services.tracking;

import com.renretix.services.ServiceResponse;

import java.io.Serializable;

public class TrackingResult extends ServiceResponse implements Serializable {
    String app;
	String gclid;
	String campaignCategory;
    String adGroup;
	String campaignSource;
    String keyword;
    String campaignName;
    String device;



    /**
     * A field only makes the objects unequal when this object's value is non-null and differs from
     * the other's; a null field here places no constraint. Example: an object with only
     * campaignName "x" equals any object whose campaignName is "x", but that object, if it has
     * more non-null fields, need not equal it back. A null argument gives false.
     */
    @Override
    public boolean equals(Object o2) {
    	
		if(o2 == null)
			return false;
		else
			if(this.getCampaignName()!= null && !this.getCampaignName().equals(((TrackingResult) o2).getCampaignName()))
				return false;
			else  if(this.getCampaignSource() != null && !this.getCampaignSource().equals(((TrackingResult) o2).getCampaignSource()))
				return false;
			else  if(this.getCampaignCategory() != null && !this.getCampaignCategory().equals(((TrackingResult) o2).getCampaignCategory()))
				return false;
			else  if(this.getKeyword() != null && !this.getKeyword().equals(((TrackingResult) o2).getKeyword()))
				return false;
			else  if(this.getDevice() != null && !this.getDevice().equals(((TrackingResult) o2).getDevice()))
				return false;
			else  if(this.getAdGroup() != null && !this.getAdGroup().equals(((TrackingResult) o2).getAdGroup()))
				return false;
			else  if(this.getGclid() != null && !this.getGclid().equals(((TrackingResult) o2).getGclid()))
				return false;

					return true;
				
		
	}

	public String getCampaignName() {
		return campaignName;
	}

    public String getApp() { return app;}

    public String getCampaignSource() {return campaignSource;}

    public String getCampaignCategory() {return campaignCategory;}

    public String getKeyword() {return keyword;}

    public String getDevice() {return device;}

    public String getAdGroup() {return adGroup;}

	public String getGclid() {return gclid;}

}
