package com.valdenor.model;

/**
 * One Add_Time row: an activation key, its time label, its products and the e-mail it belongs
 * to.
 */
public class AddTime {
    private String authenticationKey;
    private String time;
    private String products;
    private String emailid;

    public AddTime(String authenticationKey, String time, String products, String emailid) {
        this.authenticationKey = authenticationKey;
        this.time = time;
        this.products = products;
        this.emailid = emailid;
    }

    public String getAuthenticationKey() {
        return authenticationKey;
    }

    public String getTime() {
        return time;
    }

    public String getProducts() {
        return products;
    }
}
