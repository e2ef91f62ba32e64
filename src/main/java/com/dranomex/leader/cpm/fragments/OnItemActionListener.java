/*
 * Callbacks a host implements to react to actions on a meet card: choosing tags, tapping the card
 * or its contacts, archiving, unarchiving and deleting. Each callback receives the list position
 * and the card.
 */
package com.dranomex.leader.cpm.fragments;

import com.dranomex.leader.cpm.providers.MeetCard;

/**
 * Интерфейс взаимодействия с активити
 */
public interface OnItemActionListener {

    void onActionSelectTags(int position, MeetCard meetCard);

    void onActionTapCard(int position, MeetCard meetCard);

    void onActionTapContacts(int position, MeetCard meetCard);

    void onActionAddToArchive(int position, MeetCard meetCard);

    void onActionRemoveFromArchive(int position, MeetCard meetCard);

    void onActionDelete(int position, MeetCard meetCard);
}
