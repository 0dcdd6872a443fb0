/*
 * Backs up the phone's contact list to a semicolon-separated text file in windows-1251 encoding,
 * restores the list from it, or clears it, all chosen from an LCDUI menu. The menu's command
 * handler stores the chosen task in pendingAction. Import and delete first show a confirmation
 * form; export starts at once. The task then runs on a new thread whose run method switches on
 * that value, shows a progress form, and finally returns to the menu or shows an error alert.
 * Export builds one fixed-layout line per contact through the format helpers. Import splits the
 * file into fields at ';' and records at line feed, removes every existing contact, and rebuilds
 * the contacts through the add helpers. All three tasks report failure through the shared
 * errorMessage field and a false result.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

public class Backup extends MIDlet implements CommandListener, Runnable {
	/**
	 * Export and import both use this single location, and export replaces the file each time.
	 */
	public static String fileUrl="file:///c:/other/book.csv";
	/**
	 * Assigned in the constructor, so it can be used from startApp onward, including by the worker
	 * thread.
	 */
	public static Display display;
	/**
	 * Saved by pauseApp so that startApp can restore the same screen on resume. A null value means
	 * a first start, which shows the about alert instead.
	 */
	private Displayable previousScreen = null;
	private List menuList;
	private Command exitCommand = new Command("Выход", Command.CANCEL, 0);
	private Command selectCommand = new Command("Выбрать", Command.OK, 0);
	private Command cancelCommand = new Command("Отмена", Command.CANCEL, 0);
	private Command yesCommand = new Command("Да", Command.OK, 0);
	private Command noCommand = new Command("Нет", Command.CANCEL, 0);
	/**
	 * Selects the task run performs: 1 export, 2 import, 3 delete, and -1 until a menu item sets
	 * it. The yes command relies on the value the last menu selection left here.
	 */
	private int pendingAction = -1;
	/**
	 * The worker thread updates this with a running element count while progressForm is on screen.
	 */
	private StringItem statusItem = new StringItem("Статус:", "0");
	private Form progressForm = new Form("PBTools");
	/**
	 * The task methods fill this when they fail, and run shows it in the error alert.
	 */
	private String errorMessage = "";

	public Backup() {
		display = Display.getDisplay(this);
		menuList = new List("Функции", List.IMPLICIT);
		menuList.setCommandListener(this);
		try {
			// The order of these appends fixes the indexes 0 to 4 that commandAction switches on.
			menuList.append("Экспорт", Image.createImage("/store.png"));
			menuList.append("Импорт", Image.createImage("/restore.png"));
			menuList.append("Очистка", Image.createImage("/delete.png"));
			menuList.append("О программе...", Image.createImage("/about.png"));
			menuList.append("Выход", Image.createImage("/exit.png"));
		} catch (IOException e) {
		}
		
		menuList.addCommand(exitCommand);
		// On an IMPLICIT list, choosing an item fires selectCommand, which commandAction handles.
		menuList.setSelectCommand(selectCommand);
		
		progressForm.setCommandListener(this);
        progressForm.addCommand(cancelCommand);
        progressForm.append(statusItem);
	}

	public final void startApp() {
		// On a first start the about alert leads into the menu; after a pause the screen saved by
		// pauseApp is shown again.
		if (this.previousScreen == null)
	        showAbout();
	    else
	    	Backup.display.setCurrent(this.previousScreen);

	}

	public final void pauseApp() {
		this.previousScreen = Backup.display.getCurrent();
	}

	public final void destroyApp(boolean unconditional) {
		this.previousScreen = null;
		// Because previousScreen is cleared, a later start would show the about alert again.
		Backup.display.setCurrent(null);
	}

	private void exitApp() {
		// destroyApp clears the display before notifyDestroyed tells the platform that the MIDlet
		// has finished.
		destroyApp(false);

		notifyDestroyed();
	}

	private static int charToCp1251(char ch)
    {
        // Maps Unicode Cyrillic to windows-1251. The block U+0410..U+044F is shifted by a
        // constant, so 'А' U+0410 gives 0xC0 and 'я' U+044F gives 0xFF. Ё and ё lie outside that
        // block and need their own codes. ASCII passes through unchanged.
        if (ch == 'Ё') return 0xA8;
        if (ch == 'ё') return 0xB8;
        if (ch >= 'А' && ch <= 'я') return (ch + 0xC0 - 0x0410);
        return ch;       
    }

    //Преобразование из 1251 в UNICODE
    private static char cp1251ToChar(int code)
    {
        // Accepts a signed byte as well as a read() value. For example, byte -64 becomes 192 =
        // 0xC0, which the range test below turns into U+0410 'А'.
        if (code < 0) code = code + 256;
        
        char ch=(char)code;
        if (code == 0xA8) return 'Ё';
        if (code == 0xB8) return 'ё';
        if (code >= 0xC0 && code <= 0xFF) return (char)(code - 0xC0 + 0x0410); 
        return ch;
    }

    //Функция перекодировки юникодной строки в 1251
    private static byte[] encodeCp1251(String str)
    {
        // One output byte per char, matching the single-byte mapping of charToCp1251.
        byte[] res = new byte[str.length()];
        try{
            char[] chars = str.toCharArray();
            for(int i=0;i< chars.length;i++)
            {
                char c=chars[i];
                res[i] = (byte)charToCp1251(c);
            }
        }catch(Exception e){
            // If the conversion throws, the three bytes of "err" are written in place of the whole
            // line.
            res = new byte[] {(byte)'e', (byte)'r', (byte)'r'};
        }
        return res;
    }

	private void showAbout() {
		Alert about = new Alert("PBTools");
		try {
			about.setImage(Image.createImage("/splash.png"));
		} catch (IOException e) {
		}
		about.setString("Phone book tools\r\nВерсия от 15/11/2007\r\nПетров П.П.\r\nг.Энск,2007");
		about.setTimeout(Alert.FOREVER);
		// The alert stays until the user dismisses it, and the display then moves to the menu.
		Backup.display.setCurrent(about, this.menuList);
	}

	public final void commandAction(Command c, Displayable s) {
		if (c == this.exitCommand) {
			this.exitApp();
			return;
		}
		// Yes comes from the confirmation form. The worker thread runs whatever pendingAction the
		// earlier menu selection stored.
		if (c == this.yesCommand) {
            // Contact and file work runs on its own thread so that the event thread stays free to
            // show the progress form and its status updates.
            new Thread(this).start();
            return;
        }
        if (c == this.noCommand) {
            display.setCurrent(this.menuList);
            return;
        }
		
		if (c == selectCommand) {
			switch (menuList.getSelectedIndex()) {
			// Export starts at once. Import and delete replace or remove contacts, so they wait
			// for the yes command on the confirmation form.
			case 0:
                this.pendingAction=1;
                new Thread(this).start();
				break;
			case 1:
				this.pendingAction=2;
				this.showConfirm();
				break;
			case 2:
				this.pendingAction=3;
				this.showConfirm();
				break;
			case 3:
				this.showAbout();
				break;
			case 4:
				this.exitApp();
				break;
			}
		}
	}
	
	private void showConfirm() {
        Form confirm = new Form("Подтверждение");
        try {
			confirm.append(Image.createImage("/war.png"));
		} catch (IOException e) {
		}
        // The message shown depends on the pendingAction set just before this call.
        switch (this.pendingAction)
        {
            case 2: 
                confirm.append("Контакты будут обновлены."); 
                confirm.append("Продолжить?"); break;
            case 3: 
                confirm.append("Контакты будут удалены."); 
                confirm.append("Продолжить?"); break;
        }
        confirm.addCommand(this.yesCommand);
        confirm.addCommand(this.noCommand);
        confirm.setCommandListener(this);
        display.setCurrent(confirm);
    }

	public final void run() {
	    // Stays false if pendingAction matches no case, in which case the error alert shows
	    // whatever errorMessage holds.
	    boolean result = false;
	    
        // Устанавливаем статус 	
	    this.statusItem.setText("");
	    
	    // Переключаемся на форму вывода информационных сообщений
        display.setCurrent(progressForm);
        
        // Запускаем на выполнение задачу в зависимости от выбранной опции
        switch (this.pendingAction)
        {
            case 1: result = this.exportContacts(); break;
            case 2: result = this.importContacts(); break;
            case 3: result = this.deleteContacts(); break;
        }

        // В случае возникновения ошибки - показываем сообщение, иначе возвращаемся к
        // предыдущей форме
        if (result==false) {
            // The alert is shown over the menu, so dismissing it returns there.
            Alert error = new Alert("PBTools");
            try {
    			error.setImage(Image.createImage("/err.png"));
    		} catch (IOException e) {
    		}
            error.setString(this.errorMessage);
            error.setTimeout(Alert.FOREVER);
            Backup.display.setCurrent(error, this.menuList);
        }
        else
            display.setCurrent(this.menuList);		
    }

	//*** Распаковка данных полученных с телефона и замена их на пустую строку в случае 
    //    отсутствия данных по конкретному полю
    private static String formatSingleField(ContactList cl, Contact c, int id)
    {
        // Each call adds exactly one ';', whether or not a value exists. This keeps every record
        // at the same column count for importContacts.
        String val;
        // Only the first value of a multi-valued field is written.
        if (cl.isSupportedField(id) && c.countValues(id)>0)
            val=formatValue(c.getString(id,0))+";";
        else val=";";
        return val;
    }

    //* ';' and line breaks would split the record when importContacts reads it back, so they are
    //  written as ',' and ' '
    private static String formatValue(String val)
    {
        return val.replace(';',',').replace('\r',' ').replace('\n',' ');
    }

    //* Телефоны раскладываются по 9 позициям в зависимости от типа номера
    private static String formatPhones(ContactList cl, Contact c)
    {
        // Slots 0 to 8 correspond to the attribute bits tested below and to the attr values that
        // addPhones restores.
        String[] phones = new String[9];

        int attrs,pos;
        if (cl.isSupportedField(Contact.TEL))
        {
            int cnt=c.countValues(Contact.TEL);
            if(cnt>0)
                for (int i=0; i<Math.min(cnt,phones.length);i++)
                {
                    String val=c.getString(Contact.TEL,i);
                    // The mask clears bit 0x80 before the slot tests. Bits are tested in the order
                    // listed, so a number with several bits takes the lowest one; for example,
                    // attrs 6 (bits 2 and 4) lands in slot 1.
                    attrs=(c.getAttributes(Contact.TEL,i))&0xFF7F;
                    // A number with no slot bit goes to slot 5, the one for bit 32 (other).
                    pos=5;
                    if ((attrs & 1)!=0) pos=0;
                        else if ((attrs & 2)!=0) pos=1;
                        else if ((attrs & 4)!=0) pos=2;
                        else if ((attrs & 8)!=0) pos=3;
                        else if ((attrs & 16)!=0) pos=4;
                        else if ((attrs & 32)!=0) pos=5;
                        else if ((attrs & 64)!=0) pos=6;
                        else if ((attrs & 256)!=0) pos=7;
                        else if ((attrs & 512)!=0) pos=8;
                    // A number whose slot is taken goes to the first free slot, so none is lost.
                    if (phones[pos]!=null)
                    {
                        // Only the first nine numbers are handled and there are nine slots, so
                        // this scan always finds a free one. For example, two numbers both marked
                        // with bit 1 go to slot 0 and then to the first empty slot, which is slot
                        // 1 if still free.
                        pos=0;
                        while (phones[pos]!=null) pos++;
                    }
                    phones[pos]=val;
                }
        }

        // Empty slots still emit ';' so that the nine phone columns stay aligned.
        String res="";
        for (int i=0; i<phones.length; i++)
            if((phones[i]==null)||(phones[i].length()<=0))
                res=res+";";
                else res=res+formatValue(phones[i])+";";

        return res;
    }

    private static String formatStringArray(ContactList cl, Contact c, int id, int size)
    {
        // size fixes the column count: 5 for NAME and 7 for ADDR, matching the arrays
        // importContacts reads back. Only the first value of the field is used. Elements beyond
        // size are dropped, and missing ones become empty columns.
        String[] items = new String[size];

        if (cl.isSupportedField(id) && c.countValues(id)>0)
        {
            String[] data=c.getStringArray(id,0);
            for (int i=0; i<Math.min(items.length,data.length); i++)
                items[i]=data[i];
        }
        String res="";
        for (int i=0; i<items.length; i++)
            if((items[i]==null)||(items[i].length()<=0))
                res=res+";";
                else res=res+formatValue(items[i])+";";

        return res;
    }


    //*** Поиск в массиве отформативронной csv строки указанного поля и попытка занесения
    //    в на него телефона соответствующего значения

    //* Ф-ия добавления одиночного текстового поля в контакт 
    private static void addStringField(ContactList cl, Contact c, int id, String val)
    {
        // Unsupported fields are skipped without error, so that column's value is not stored on
        // this device.
        if (cl.isSupportedField(id)) c.addString(id,Contact.ATTR_NONE,val);
    }

    //* Ф-ия обработки телефонов
    private static void addPhones(ContactList cl, Contact c, String[] phones)
    {
        if (cl.isSupportedField(Contact.TEL))
        {
            for (int i=0; i<phones.length; i++)
            {
                // Slot i gets back the attribute bit that formatPhones tested for slot i, so
                // numbers keep their slot on a round trip.
                int attr=-1;
                switch(i)
                {
                    case 0: attr=1; break;
                    case 1: attr=2; break;
                    case 2: attr=4; break;
                    case 3: attr=8; break;
                    case 4: attr=16; break;
                    case 5: attr=32; break;
                    case 6: attr=64; break;
                    case 7: attr=0x100; break;
                    case 8: attr=0x200; break;
                }
                // Empty columns are skipped. csvData holds no null, since each element starts as
                // "" and only grows.
                if (phones[i].equals("")==false && attr!=-1)
                    c.addString(Contact.TEL,attr,phones[i]);
            }

        }
    }

    //* Ф-ия добавления данных в одиночное поле, распределенное по подполям
    private static void addStringArrayField(ContactList cl, Contact c, int id, int attr, String[] items)
    {
        // Unlike addStringField, this adds the array even when every element is empty.
        if (cl.isSupportedField(id)) c.addStringArray(id,attr,items);
    }

    //*** Функция экспорта полных данных контактов в файл, результат выполнения - логическое значение
    private boolean exportContacts()
    {
        // Cleared first so that a message from an earlier run is not shown after this one.
        this.errorMessage="";
        boolean result=false;
        try
        {
            //*** Открываем соединение и файлом назначения
            FileConnection fcon;
            fcon = (FileConnection) Connector.open(fileUrl, Connector.READ_WRITE);
            // The existing file is deleted and recreated, so each export replaces the previous
            // backup entirely.
            if(fcon.exists())
                fcon.delete();
            fcon.create();
            OutputStream oStream= fcon.openOutputStream();

            //*** Открываем список контактов
            ContactList cl;
            // Read-only access is enough, since export only reads contacts.
            cl = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            cl.getSupportedFields();
            Enumeration fullList;
            //*** Перебираем все контакты
            int elNo=0;
            fullList = cl.items();
            if (fullList!=null)
                while(fullList.hasMoreElements())
                {
                    Contact c = (Contact) fullList.nextElement();
                    elNo++;
                    this.statusItem.setText("Элемент: "+elNo);
                    //*** Формируем строку пишущуюся в файл
                    String out="PHONE;"+elNo+";";
                    // After PHONE and the sequence number come the formatted name, UID, 9 phones,
                    // 5 name parts, 7 address parts, then org, title, email, URL, note and photo
                    // URL: 31 fields in all, each ending in ';'. importContacts reads columns in
                    // exactly this order, so changing one side means changing the other.
                    out=out+formatSingleField(cl,c,Contact.FORMATTED_NAME);
                    out=out+formatSingleField(cl,c,Contact.UID);
                    //**---- Добавляем в формируемую строку данные о телефонах
                    out=out+formatPhones(cl, c);
                    //**---- Добавляем данные об имени
                    out=out+formatStringArray(cl, c, Contact.NAME, 5);
                    //**---- Добавляем данные об адресе
                    out=out+formatStringArray(cl, c, Contact.ADDR, 7);
                    //**---- Добавляем прочие данные
                    out=out+formatSingleField(cl,c,Contact.ORG);
                    out=out+formatSingleField(cl,c,Contact.TITLE);
                    out=out+formatSingleField(cl,c,Contact.EMAIL);
                    out=out+formatSingleField(cl,c,Contact.URL);
                    out=out+formatSingleField(cl,c,Contact.NOTE);
                    out=out+formatSingleField(cl,c,Contact.PHOTO_URL);
                    //**---- Записываем строку в файл
                    oStream.write(encodeCp1251(out+"\r\n"));
                }
            // The stream, connection and list are closed only after every contact is written.
            // result becomes true only if no exception reached the catches below.
            oStream.close();
            fcon.close();
            cl.close();
            result=true;
        }
        catch(IOException e)
        {
            String errorMsg = e.getMessage();
            this.errorMessage="IOException: "+errorMsg;
        }
        catch(PIMException e)
        {
            String errorMsg = e.getMessage();
            this.errorMessage="PIMException: "+errorMsg;
        }
        catch(Exception e)
        {
            // Other exceptions, such as a SecurityException, are reported with their class name as
            // well as their message.
            String errorMsg = e.getClass().getName()+": "+e.getMessage();
            this.errorMessage=errorMsg;
        }
        return result;
    }

    //*** Функция импорта данных из файла
    private boolean importContacts()
    {
        this.errorMessage="";
        boolean result=false;
        try
        {
            FileConnection fcon;
            // If the file is missing, the contact list is left untouched and import still reports
            // success.
            fcon = (FileConnection) Connector.open(fileUrl, Connector.READ);
            //***Проверяем наличе файла
            if(fcon.exists())
            {
                //***Удаляем данные из книги
                boolean deleted=deleteContacts();
                // Restore replaces the contacts rather than merging: every existing contact is
                // removed first. deleteContacts resets errorMessage, so its message is rethrown
                // here to reach the alert.
                if (deleted==false)
                    throw new Exception(this.errorMessage);

                //***Открываем файл источника
                InputStream iStream = fcon.openInputStream();

                //***Открываем книгу для записи
                ContactList cl = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
                
                //***Прочие переменные и инициализация массивов
                int c, elNo=1, colNo=0;
                // Holds the fields of the record being read. It always has at least one element,
                // the field currently being filled.
                Vector csvData=new Vector();
                csvData.addElement("");
                //***Проходим по всему файлу и вытаскиваем по одному байту
                while ((c=iStream.read())!=-1)
                {
                    // CR is dropped, so both CRLF and bare LF line ends work. Only an LF completes
                    // a record, so a last line without one is not imported.
                    if (c==0x0D) continue;
                    if (c==0x0A)
                    {
                    //**ЦИКЛ ОТМЕЧАЮЩИЙ НОВУЮ ЗАПИСЬ
                        //***Заносим данные в книгу
                        elNo++;
                        // elNo has already been incremented, so elNo-1 is the number of records
                        // reached, for example 1 for the first.
                        this.statusItem.setText("Элемент: "+(elNo-1));
                        //***Распихиваем полученные данные по массивам
                        colNo=0;
                        //** . Пропускаем PHONE и номер записи в файле, т.к. он не имеет значения
                        csvData.elementAt(colNo); colNo++;
                        // A record written by exportContacts has 31 ';' and so 32 elements. The
                        // reads below use indexes 0 to 30 and ignore the trailing empty element. A
                        // shorter line makes elementAt throw, which ends the import with the
                        // contacts committed so far kept.
                        csvData.elementAt(colNo); colNo++;
                        String formattedName=(String)csvData.elementAt(colNo); colNo++;
                        String uid=(String)csvData.elementAt(colNo); colNo++;
                        //** . Создаем масив для хранения телефонов
                        String[] phones = new String[9];
                        for (int i=0; i<phones.length; i++)
                        {
                            phones[i]=(String)csvData.elementAt(colNo); colNo++;
                        }
                        //** . Создаем массив для данных об имени контакта (5 подполей)
                        String[] name = new String[5];
                        for (int i=0; i<name.length; i++)
                            {
                                name[i]=(String)csvData.elementAt(colNo); colNo++;
                            }
                        //** . Собираем данные об адресе (7 подполей)
                        String[] address = new String[7];
                        for (int i=0; i<address.length; i++)
                            {
                                address[i]=(String)csvData.elementAt(colNo); colNo++;
                            }
                        //** . Оставшиеся поля
                        String org=(String)csvData.elementAt(colNo); colNo++;
                        String title=(String)csvData.elementAt(colNo); colNo++;
                        String email=(String)csvData.elementAt(colNo); colNo++;
                        String url=(String)csvData.elementAt(colNo); colNo++;
                        String note=(String)csvData.elementAt(colNo); colNo++;
                        String photoUrl=(String)csvData.elementAt(colNo); colNo++;
                        //***Создаем контакт
                        Contact cn = cl.createContact();
                        this.addStringField(cl, cn, Contact.FORMATTED_NAME, formattedName);
                        this.addStringField(cl, cn, Contact.UID, uid);
                        this.addPhones(cl, cn, phones);
                        this.addStringArrayField(cl, cn, Contact.NAME, Contact.ATTR_NONE, name);
                        this.addStringArrayField(cl, cn, Contact.ADDR, 8, address);
                        this.addStringField(cl, cn, Contact.ORG, org);
                        this.addStringField(cl, cn, Contact.TITLE, title);
                        this.addStringField(cl, cn, Contact.EMAIL, email);
                        this.addStringField(cl, cn, Contact.URL, url);
                        this.addStringField(cl, cn, Contact.NOTE, note);
                        this.addStringField(cl, cn, Contact.PHOTO_URL, photoUrl);
                        //***Сохраняем контакт
                        cn.commit();
                        //***Чистим коллекцию
                        csvData.removeAllElements();
                        // Reset to a single empty field so that the next record starts again at
                        // column 0.
                        csvData.addElement(""); colNo=0;
                    //**КОНЕЦ ЦИКЛА ОТМЕЧАЮЩЕГО НОВУЮ ЗАПИСЬ
                    }
                    else
                    if (c==59)
                    {
                        // ';' opens a new empty field, so a field between two adjacent ';' stays
                        // "".
                        csvData.addElement("");
                    }
                    else
                    {
                        String ff=(String)csvData.elementAt(csvData.size()-1); // извлекаем нужное значение
                        // Each byte is decoded from windows-1251 and appended to the last field,
                        // rebuilding the string one byte at a time.
                        csvData.setElementAt(ff+cp1251ToChar(c), csvData.size()-1);
                    }
                }
                cl.close();
                iStream.close();
            }
            fcon.close();
            result=true;
        }
        catch(PIMException e)
        {
            String errorMsg = e.getMessage();
            this.errorMessage="PIMException: "+errorMsg;
        }
        catch(Exception e)
        {
            // Messages, including the one rethrown from deleteContacts, are stored without a class
            // name.
            String errorMsg = e.getMessage();
            this.errorMessage=errorMsg;
        }
        return result;
    }

    //*** Функция удаления всех данных из книги
    private boolean deleteContacts()
    {
        this.errorMessage="";
        boolean result=false;
        try
        {
            //*** Открываем список контактов
            ContactList cl;
            cl = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
            // Every contact in the list is removed one by one, with the running count shown on the
            // progress form.
            Enumeration fullList = cl.items();
            int elNo=0;
            if (fullList!=null)
                while(fullList.hasMoreElements())
                {
                    //***Берем очередной контакт
                    Contact c = (Contact) fullList.nextElement();
                    elNo++;
                    this.statusItem.setText("Элемент: "+elNo);
                    //***Удаляем его
                    cl.removeContact(c);
                }
            // result becomes true only if every removal finished. importContacts checks it before
            // reading the file.
            cl.close();
            result=true;
        }
        catch(PIMException e)
        {
            errorMessage = "PIMException: "+e.getMessage();
        }
        catch(Exception e)
        {
            // For example a SecurityException when the user denies access to the contacts.
            errorMessage = e.getClass().getName()+": "+e.getMessage();
        }
        return result;
    }
}
