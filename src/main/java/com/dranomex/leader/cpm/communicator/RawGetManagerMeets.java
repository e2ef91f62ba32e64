/*
 * Holds a list of meets as RECORDCOUNT and RECORDITEMS. Each item's toManagerMeet copies the ids,
 * date, status, trash flag, card guid, meet number and other manager onto a ManagerMeet, then
 * activates it.
 */
package com.dranomex.leader.cpm.communicator;

import com.dranomex.leader.cpm.providers.ManagerMeet;
import com.dranomex.leader.cpm.system.SystemUtils;

import java.util.List;

public class RawGetManagerMeets extends RawApiAnswer {
    public int RECORDCOUNT;

    public List<ManagerMeetRecordItem> RECORDITEMS;

    public class ManagerMeetRecordItem {
        public long id;
        public String other_manager;
        public long exposition_id;
        public String date;
        public int trash;
        public String status;
        public String cart_guid;
        public long company_id;
        public String meet_num;
        public String visitor_name;

        public ManagerMeet toManagerMeet() {

            ManagerMeet managerMeet = new ManagerMeet(id);
            managerMeet.setExpositionId(exposition_id);
            // The date string becomes a long through SystemUtils, while status stays a string.
            managerMeet.setDate(SystemUtils.StringToDateLong(date));
            managerMeet.setStatus(status);
            managerMeet.setTrash(trash);
            managerMeet.setCartGuid(cart_guid);
            managerMeet.setCompanyId(company_id);
            managerMeet.setMeetNum(meet_num);
            managerMeet.setOtherManager(other_manager);

            // Every meet built from this answer is marked not archived, whatever the server sends.
            managerMeet.setIsArchived(false);

            managerMeet.activate();

            return managerMeet;
        }
    }
}
