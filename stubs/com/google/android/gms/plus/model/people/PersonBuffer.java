/*
 * Stand-in for com.google.android.gms.plus.model.people.PersonBuffer (Google Play Services 7.x): the people
 * Plus.PeopleApi loads; the stand-in account has nobody in its circles.
 */
package com.google.android.gms.plus.model.people;

public final class PersonBuffer {
}
