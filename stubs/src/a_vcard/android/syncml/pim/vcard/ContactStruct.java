// Stand-in for a_vcard's ContactStruct (com.googlecode.a-vcard), which no registry here serves: the
// fields of one vCard contact, filled in by the app's FilesController.
package a_vcard.android.syncml.pim.vcard;

import java.util.List;

public class ContactStruct {
    public String name;
    public String company;
    public byte[] photoBytes;
    public List<PhoneData> phoneList;

    public static class PhoneData {
        public int type;
        public String data;
    }
}
