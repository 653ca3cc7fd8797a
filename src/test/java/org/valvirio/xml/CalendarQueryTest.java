/*
 * Builds calendar queries through QueryFactory and compares the text that appendTo writes, which
 * fixes both the parameter order and the bounds applied to year, month, day and count. A dst rule
 * with too few parts is refused when the query is created.
 */
package org.valvirio.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarQueryTest {
	@Test
	public void writesTheCalendarQueryInTheEngineOrder() {
		CalendarQuery query = QueryFactory.create("Mayapur", "0x0x0x0x0x0x0x0");
		query.setLocation("23.4", "88.4");
		query.setTimeZone("en");
		query.setYear(2024);
		query.setMonth(3);
		query.setDay(1);
		assertEquals("q=calendar&lc=Mayapur&la=23.4&lo=88.4&ty=2024&tm=3&td=1&tc=31&lt=en&dst=0x0x0x0x0x0x0x0",
				query.appendTo(new StringBuilder()).toString());
	}

	@Test
	public void clampsYearMonthDayAndCount() {
		CalendarQuery query = QueryFactory.create(null, "0x0x0x0x0x0x0x0");
		query.setYear(1200);
		query.setMonth(13);
		query.setDay(40);
		query.setDayCount(400);
		String text = query.appendTo(new StringBuilder()).toString();
		// Values out of range are moved to the nearest bound: 1200 to 1600, 13 to 12, 40 to 31 and
		// 400 to 366. A null name becomes an empty lc, while a null location and zone print as
		// null.
		assertEquals("q=calendar&lc=&la=null&lo=null&ty=1600&tm=12&td=31&tc=366&lt=null&dst=0x0x0x0x0x0x0x0", text);
	}

	@Test
	public void aDayWithoutACountAsksForThatDayAlone() {
		CalendarQuery query = QueryFactory.create("Mayapur", "0x0x0x0x0x0x0x0");
		query.setDay(25);
		// Without setYear the year prints as 0, tm is left out, and tc becomes 1.
		assertEquals("q=calendar&lc=Mayapur&la=null&lo=null&ty=0&td=25&tc=1&lt=null&dst=0x0x0x0x0x0x0x0",
				query.appendTo(new StringBuilder()).toString());
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAShortDstRule() {
		QueryFactory.create("Mayapur", "0x0");
	}
}
