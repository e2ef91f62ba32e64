/*
 * Holds a directory listing: a record count and items that each convert to a Directory.
 */
package com.dranomex.leader.cpm.communicator;

import com.dranomex.leader.cpm.providers.Directory;

import java.util.List;

public class RawGetDirectory extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<DirectoryItem> RECORDITEMS;

    public class DirectoryItem {
        public long id;
        public long pid;
        public String alias;
        public String title_en;
        public String title_ru;

        /**
         * The Directory is built in RU with title_ru, then setTitle adds the EN title.
         */
        public Directory toDirectory() {

            Directory item = new Directory("RU", id, pid, alias, title_ru);
            item.setTitle(title_en, "EN");

            return item;
        }
    }
}
