/*
 * Maps records one-to-one into storage-list rows and keeps their order. toListItems sizes the
 * output to the input and calls toListItem for each record, which copies the record's fields into
 * a ListItem.
 */
package com.mivonia.texttospeech.ui.storage;

import java.util.ArrayList;
import java.util.List;

import recordings.Record;

/**
 * Turns records of the export index into rows of the storage list.
 */
public class ListItemMapper {

    /**
     * An empty input gives an empty list. A null input throws at records.size().
     */
    public static List<ListItem> toListItems(List<Record> records) {
        List<ListItem> items = new ArrayList<>(records.size());
        for (Record record : records) {
            items.add(toListItem(record));
        }
        return items;
    }

    /** A record has no description, so the row gets an empty one. */
    public static ListItem toListItem(Record record) {
        // The arguments are passed by position, so their order must follow ListItem's constructor
        // parameter by parameter.
        return new ListItem(
                record.getRecordId(),
                record.getName(),
                record.getFormat(),
                "",
                record.getDuration(),
                record.getSize(),
                record.getCreated(),
                record.getAdded(),
                record.getPath(),
                record.getSampleRate(),
                record.getChannelCount(),
                record.getBitrate(),
                record.isBookmark(),
                record.getTtsText(),
                record.getTtsRoleId(),
                record.getTtsRoleName(),
                record.getTtsVol(),
                record.getTtsSpeed(),
                record.getTtsPitch(),
                record.getTtsStartDelay(),
                record.getTtsMusicId(),
                record.getTtsMusicName(),
                record.getTtsMusicVol(),
                record.getTtsMusicStartDelay(),
                record.getTtsMusicEndDelay());
    }
}
