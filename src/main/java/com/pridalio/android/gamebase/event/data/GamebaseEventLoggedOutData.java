package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The data of a "loggedOut" event, as the internal report records it (its JSON form).
 */
public class GamebaseEventLoggedOutData extends ValueObject {
}
