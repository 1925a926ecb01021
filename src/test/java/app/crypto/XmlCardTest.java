/*
 * Covers XmlParser building a tree and selecting paths, its callbacks under namespace checking,
 * and the settings that excuse undeclared prefixes. It also round-trips CreditCard and Customer
 * through XML and runs CardValidator on card numbers, expiry dates and track data.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class XmlCardTest {
    /**
     * Only the a prefix is declared; b and c have none, so paths mix prefixed and plain names.
     */
    private static final String DOC = "<r xmlns:a='urn:a'><a:item id='1'>one</a:item>"
            + "<a:item id='2'>two<b>inner</b></a:item><c/></r>";

    @Test
    void parserBuildsTreeAndSelectsPaths() {
        XmlParser p = new XmlParser(null, new Object());
        p.setBuildTree(true);
        p.feed(DOC);
        // Path indexes count from 1, so item[2] is the second a:item. Its context text is two,
        // without the text of the nested b element.
        assertTrue(p.selectPath("/r/a:item[2]"));
        assertEquals("a:item", p.getContextName());
        assertEquals("two", p.getContextText());
        // getAttributes follows the selected element, so its first attribute is the second item's
        // id.
        assertEquals("2", ((Attribute) p.getAttributes().get(0)).getValue());
        assertTrue(p.selectPath("/r/a:item[@id='1']"));
        assertEquals("one", p.getContextText());
        assertTrue(p.exists("/r/a:item[2]/b"));
        assertTrue(p.exists("/r/c"));
        assertFalse(p.exists("/r/d"));
        // For a missing element checkPath throws, while exists only returns false.
        assertThrows(ProcessingException.class, () -> p.checkPath("/r/a:item[3]"));
    }

    @Test
    void parserSendsEventsAndHonoursIgnoreBadPrefixes() {
        List<String> events = new ArrayList<>();
        // Only the text, namespace, start, end and status callbacks record anything; the others do
        // nothing.
        ConfigSink sink = new ConfigSink() {
            public void onNotice(byte[] text) { events.add("text " + new String(text)); }
            public void onNotice(String doctype) { }
            public void onHeader(String prefix, String uri) { events.add("ns " + prefix + "=" + uri); }
            public void onWarning(String uri) { }
            public void onOpen(String text) { }
            public void onList(String name, String[] valueRef) { }
            public void onRequest(String ns, String local, String qname, boolean empty) { events.add("start " + qname); }
            public void onConnect(String ns, String local, String qname, boolean empty) { events.add("end " + qname); }
            public void onDebug(String text) { }
            public void onInfo(String text) { }
            public void onPair(String name, String text) { }
            public void onStatus(int status, String description) { events.add("status " + status); }
        };
        XmlParser p = new XmlParser(sink, new Object());
        p.setNamespaceAware(true);
        // config given a bare name returns that setting's current value, and both prefix settings
        // start out true.
        assertEquals("true", p.config("IgnoreBadElementPrefixes"));
        assertEquals("true", p.config("IgnoreBadAttributePrefixes"));
        p.feed("<x:a q:b='1'>hi</x:a>");
        // While the settings are true, the undeclared prefixes x and q do not throw. Instead,
        // status events come before the element's start and end events.
        assertEquals(List.of("status 203", "status 202", "start x:a", "text hi", "status 202", "end x:a"), events);

        // reset2 is called before each new feed so that a fresh document starts.
        p.reset2();
        p.config("IgnoreBadElementPrefixes=false");
        assertEquals("false", p.config("IgnoreBadElementPrefixes"));
        assertThrows(ProcessingException.class, () -> p.feed("<x:a/>"));
        p.reset2();
        p.feed("<a b='1'/>"); // no prefix and no default namespace: no namespace, not an error
        // With element leniency already off, this turns attribute leniency off as well, so an
        // undeclared attribute prefix must throw.
        p.setIgnoreBadAttributes(false);
        assertFalse(p.isIgnoreBadAttributes());
        p.reset2();
        assertThrows(ProcessingException.class, () -> p.feed("<a q:b='1'/>"));
    }

    @Test
    void creditCardAndCustomerXmlRoundTrip() {
        // Spaces in the number are gone after the round trip, and the year 2030 comes back as 30.
        CreditCard card = new CreditCard("4111 1111 1111 1111", 12, 2030, "123");
        CreditCard back = new CreditCard();
        back.fromXml(card.toXml());
        assertEquals("4111111111111111", back.getNumber());
        assertEquals("123", back.getCvv2Data());
        assertEquals(12, back.getExpMonth());
        assertEquals(30, back.getExpYear());
        assertEquals(card.getCardType(), back.getCardType());
        // The card type is worked out from the number and must survive the round trip with a value
        // other than 0.
        assertNotEquals(0, back.getCardType());

        Customer c = new Customer();
        c.setFullName("Ann Example");
        c.setAddress("1 Main St");
        c.setCity("Springfield");
        c.setZip("12345");
        c.setEmail("ann@example.com");
        // The last name holds & and <, so toXml must escape them and fromXml must restore them.
        // Comparing the two toXml outputs shows that nothing is lost.
        c.setLastName("Example & <Sons>");
        Customer d = new Customer();
        d.fromXml(c.toXml());
        assertEquals(c.toXml(), d.toXml());
        assertEquals("Ann Example", d.getFullName());
        assertEquals("Springfield", d.getCity());
        assertEquals("Example & <Sons>", d.getLastName());
    }

    @Test
    void cardValidation() {
        CardValidator v = new CardValidator();
        v.setCardNumber("4111-1111-1111-1111");
        v.setExpirationMonth(12);
        v.setExpirationYear(2099);
        v.validate();
        assertTrue(v.isLuhnValid() && v.isNotExpired());
        assertNotEquals(0, v.getCardType());
        assertFalse(v.getCardTypeName().isEmpty());
        assertNotEquals(0, CardValidator.getCardTypeId("5500000000000004"));
        assertNotEquals(CardValidator.getCardTypeId("4111111111111111"), CardValidator.getCardTypeId("5500000000000004"));

        v.setCardNumber("4111111111111112");
        // Changing the check digit breaks the Luhn sum, so validate throws with code 504.
        assertEquals(504, assertThrows(ProcessingException.class, v::validate).getErrorCode());

        // A card that expired last month is expired; one expiring this month is not.
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, hence the +1 passed to checkExpiration. Subtracting a
        // month in January also steps the year back.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        assertEquals(506, assertThrows(ProcessingException.class,
                () -> CardValidator.checkExpiration(last.get(Calendar.MONTH) + 1, last.get(Calendar.YEAR))).getErrorCode());
        CardValidator.checkExpiration(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));

        // In the track 1 form, % and B come first, then the number, the name between ^ marks, and
        // four digits for year and month: 99 and 12.
        v.setTrackData("%B4111111111111111^DOE/JOHN^9912101?");
        v.validate();
        assertEquals("4111111111111111", v.getCardNumber());
        assertEquals("DOE/JOHN", v.getCardholderName());
        assertEquals(1, v.getTrackFormat());
        assertEquals(12, v.getExpirationMonth());
        // The track 2 form uses ; and = instead, and the four digits after = give year 99 and
        // month 12.
        v.setTrackData(";4111111111111111=9912101?");
        v.validate();
        assertEquals(2, v.getTrackFormat());
        assertEquals(99, v.getExpirationYear());
    }
}
