/*
 * ActiveAndroid needs the no-argument constructor to build rows it reads; the other constructor
 * creates a row to be saved.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A user whose push token has been sent to the server.
 */
@Table(name = "gcm_username")
public class GCMUsername extends Model {
    @Column(name = "username")
    public String username;

    public GCMUsername() {
        super();
    }

    public GCMUsername(String username) {
        super();
        this.username = username;
    }
}
