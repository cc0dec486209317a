/*
 * ActiveAndroid model stored in table atv_pending, holding a fileName plus the strings cvh and
 * uncvh in columns cvideoHandle and uncvideoHandle.
 */
package com.tv.castingtv.Database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

    @Table(name = "atv_pending")
    public class atv_pending extends Model {


        @Column(name = "fileName")
        public String fileName;

        @Column(name = "cvideoHandle")
        public String cvh;

        @Column(name = "uncvideoHandle")
        public String uncvh;
}
