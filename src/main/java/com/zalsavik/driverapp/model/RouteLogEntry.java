/*
 * Extends the log snapshot with the request, response, estimate and routing details of one route
 * request, each filled through its setter after construction. ToJSONObject serializes only six of
 * these error and routing fields, not the inherited snapshot.
 */
package com.zalsavik.driverapp.model;

import com.zalsavik.SDK.Model.SSMServiceState;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteLogEntry extends LogEntry{
    /**
     * Request details: state, URL and body sent.
     */
    private String req_state;
    private String req_url;
    private String req_body;
    /**
     * Response details. res_code is a primitive, so it reads 0 until set, while the boxed fields
     * read null.
     */
    private int  res_code;
    private String res_body;
    private long res_timestamp;
    private String res_error;
    /**
     * Estimates returned for the route. They are boxed, so null means none was received.
     */
    private Double dist_estimate;
    private Double time_estimate;
    private Double probability_for_estimate;
    /**
     * The sk_ fields describe the routing result. sk_res_timestamp and snapped_route_distance are
     * primitives and default to 0.
     */
    private long sk_res_timestamp;
    private Integer sk_route_id;
    private int snapped_route_distance;
    private String sk_route_info;
    private String sk_route_coords;
    private String sk_route_error;
    /**
     * Start distance accuracy and delta, overall success, and whether the current point was added
     * to the request; all stay null until set.
     */
    private Double start_dist_accuracy;
    private Double start_dist_delta;
    private Boolean success;
    private Boolean sk_req_cur_point_added;

    public String getReq_state() { return req_state; }
    public void setReq_state (String val ){ this.req_state= val;}

    public String getReq_url() { return req_url; }
    public void setReq_url (String val ){ this.req_url= val;}

    public String getReq_body() { return req_body; }
    public void setReq_body (String val ){ this.req_body= val;}

    public long getRes_code() { return res_code; }
    public void setRes_code (int val ){ this.res_code= val;}

    public String getRes_body() { return res_body; }
    public void setRes_body (String val ){ this.res_body= val;}

    public long getRes_timestamp() { return res_timestamp; }
    public void setRes_timestamp (long val ){ this.res_timestamp= val;}

    public String getRes_error() { return res_error; }
    public void setRes_error (String val ){ this.res_error= val;}

    public Double getProbability_for_estimate() { return probability_for_estimate; }
    public void setProbability_for_estimate (Double val ){ this.probability_for_estimate= val;}

    public int getSnapped_route_distance() { return snapped_route_distance; }
    public void setSnapped_route_distance (int val ){ this.snapped_route_distance= val;}

    public Double getDist_estimate() { return dist_estimate; }
    public void setDist_estimate (Double val ){ this.dist_estimate= val;}

    public Double getTime_estimate() { return time_estimate; }
    public void setTime_estimate (Double val ){ this.time_estimate= val;}

    public long getSk_res_timestamp() { return sk_res_timestamp; }
    public void setSk_res_timestamp (long val ){ this.sk_res_timestamp= val;}

    public Integer getSk_route_id() { return sk_route_id; }
    public void setSk_route_id (Integer val ){ this.sk_route_id= val;}

    public String getSk_route_info() { return sk_route_info; }
    public void setSk_route_info (String val ){ this.sk_route_info= val;}

    public String getSk_route_coords() { return sk_route_coords; }
    public void setSk_route_coords (String val ){ this.sk_route_coords= val;}

    public String getSk_route_error() { return sk_route_error; }
    public void setSk_route_error (String val ){ this.sk_route_error= val;}

    public Double getStart_dist_accuracy() { return start_dist_accuracy; }
    public void setStart_dist_accuracy (Double val ){ this.start_dist_accuracy= val;}
    public Double getStart_dist_delta() { return start_dist_delta; }
    public void setStart_dist_delta (Double val ){ this.start_dist_delta= val;}
    public Boolean getSuccess() { return success; }
    public void setSuccess (Boolean val) {this.success= val;}
    public Boolean getSk_req_cur_point_added() { return sk_req_cur_point_added; }
    public void setSk_req_cur_point_added (Boolean val) {this.sk_req_cur_point_added= val;}

    /**
     * Only captures the snapshot; every route field starts at its default.
     */
    public RouteLogEntry(String username, long timestamp, StreetsmartSessionState session, SSMServiceState serviceState) {
        super(username, timestamp, session, serviceState);
    }

    /**
     * org.json drops a key whose value is null, so fields never set are absent from the object
     * instead of being written as null. For example, with only res_error set, the result holds
     * just that key.
     */
    public JSONObject ToJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("res_error",this.res_error);
        obj.put("sk_route_coords",this.sk_route_coords);
        obj.put("sk_route_error",this.sk_route_error);
        obj.put("sk_route_info",this.sk_route_info);
        obj.put("sk_route_id",this.sk_route_id);
        obj.put("sk_req_cur_point_added",this.sk_req_cur_point_added);
        return obj;
    }
}
