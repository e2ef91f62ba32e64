/*
 * Holds the list of entries attached to a meet. toManagerMeetExt turns each entry into a
 * ManagerMeetExt with its type, dates, message, file path, trash flag and author.
 */
package com.dranomex.leader.cpm.communicator;

import com.dranomex.leader.cpm.providers.ManagerMeetExt;
import com.dranomex.leader.cpm.system.SystemUtils;

import java.util.List;

public class RawGetManagerMeetExt extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<RawGetManagerMeetExt.ManagerMeetExtRecordItem> RECORDITEMS;

    public class ManagerMeetExtRecordItem {
        public long id;
        public long trash;
        public String msg;
        public long type;
        public String created;
        public String datecheck;
        public String filepath;
        public long author_id;


        public ManagerMeetExt toManagerMeetExt() {

            ManagerMeetExt item = new ManagerMeetExt(id);
            item.setType(type);

            // created and datecheck arrive as strings and are converted to long values by
            // SystemUtils.
            item.setDateCreated(SystemUtils.StringToDateLong(created));
            item.setDateCheck(SystemUtils.StringToDateLong(datecheck));

            item.setMsg(msg);
            item.setFilePath(filepath);
            item.setTrash(trash);

            item.setAuthorId(author_id);

            // activate is called last, after all the setters.
            item.activate();

            return item;
        }
    }
}
