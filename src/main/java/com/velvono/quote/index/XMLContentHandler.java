/*
 * Parses indicator XML with SAX into one Group. The root element fills the Group's attributes,
 * each group2 element becomes an IndexGroup, and each index element becomes an Index filled from
 * its defaultparam, param and line children. startElement creates the current IndexGroup and
 * Index, and endElement attaches them to their parents, so an index is only kept when it is nested
 * in a group2. startDocument must run before any element. Names, descriptions and help text mostly
 * pass through the chosen LanguageTransfer, while ids, flags and limits are stored as read.
 */
package com.velvono.quote.index;

import android.text.TextUtils;

import com.velvono.quote.index.entity.DefaultParam;
import com.velvono.quote.index.entity.Group;
import com.velvono.quote.index.entity.Index;
import com.velvono.quote.index.entity.IndexGroup;
import com.velvono.quote.index.entity.Line;
import com.velvono.quote.index.entity.Param;
import com.velvono.util.LanguageTransfer;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContentHandler extends DefaultHandler {
    private final LanguageTransfer mTransfer;
    /**
     * The group2 element being read; while it is null, endElement attaches nothing.
     */
    private IndexGroup      mIndexGroup;
    /**
     * The index element being read; its children append to its lists until its end tag files it.
     */
    private Index           mIndex;

    /**
     * Replaced by a new Group at each startDocument, so a second parse with the same handler drops
     * the first result.
     */
    private Group           mGroup;

    XMLContentHandler(boolean isTW) {
        mTransfer = isTW ? LanguageTransfer.TRANSFER_TOTW : LanguageTransfer.TRANSFER_TOCN;
    }

    /**
     * 每个标签结束时的解析 <br/>
     * 节点值为 { </xxxTag> }
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
        String tagName = localName.toLowerCase();

        if ("group2".equals(tagName)) {
            if (mIndexGroup != null) {
                // Moves the finished IndexGroup into the Group's list; clearing the field stops a
                // later index outside any group2 from being filed under it.
                mGroup.indexGroupList.add(mIndexGroup);
                mIndexGroup = null;
            }

        } else if ("index".equals(tagName)) {
            if (mIndexGroup != null) {
                // Each index is stored twice: in its group's ordered list, and in mIndexMap keyed
                // by id. A later index with a repeated id replaces the earlier one in the map, but
                // both stay in the lists.
                mIndex.parentName = mIndexGroup.name;
                mIndexGroup.indexList.add(mIndex);
                mGroup.mIndexMap.put(mIndex.id, mIndex);
                mIndex = null;
            }

        }

    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // Creating the Group here gives each parse a fresh result; every branch of startElement
        // and endElement writes into it.
        mGroup = new Group();

    }

    /**
     * 每个标签开始时的解析 <br/>
     * 节点值为{ <xxxTag> }
     * <p/>
     * 需要传入空间的地方，实例化对象 <br>
     * 等需要节点值内容的地方取值。
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String tagName = localName.toLowerCase();
        // The root tag is matched by upper-casing and the others by lower-casing, so both ignore
        // case; the root's four attributes skip language transfer.
        if ("XMLDATA".equals(localName.toUpperCase())) {
            mGroup.version = attributes.getValue("version");
            mGroup.app = attributes.getValue("app");
            mGroup.data = attributes.getValue("data");
            mGroup.codetype = attributes.getValue("codetype");

        } else if ("group1".equals(tagName)) {
            mGroup.name = mTransfer.formatValue(attributes.getValue("name"));
        } else if ("group2".equals(tagName)) {
            mIndexGroup = new IndexGroup();
            mIndexGroup.indexList = new ArrayList<Index>();
            mIndexGroup.name = mTransfer.formatValue(attributes.getValue("name"));

        } else if ("index".equals(tagName)) {
            mIndex = new Index();
            mIndex.id = attributes.getValue("id");
            // idTW holds the id after language transfer, while id keeps the raw value that becomes
            // the map key.
            mIndex.idTW = mTransfer.formatValue(mIndex.id);
            mIndex.desc = mTransfer.formatValue(attributes.getValue("desc"));
            String valueName = attributes.getValue("name");
            String valueKind = attributes.getValue("kind");
            // A missing or empty name or kind falls back to the raw id before transfer, so an
            // index with id X and no name or kind gets both formatted from X.
            if (TextUtils.isEmpty(valueName)) {
                valueName = mIndex.id;
            }
            valueKind = TextUtils.isEmpty(valueKind) ? mIndex.id : valueKind;
            mIndex.name = mTransfer.formatValue(valueName);
            mIndex.kind = mTransfer.formatValue(valueKind);
            mIndex.flag = attributes.getValue("flag");
            mIndex.often = attributes.getValue("often");
            mIndex.password = attributes.getValue("password");
            mIndex.content = mTransfer.formatValue(attributes.getValue("content"));
            mIndex.help = mTransfer.formatValue(attributes.getValue("help"));
            mIndex.hotkey = attributes.getValue("hotkey");
            mIndex.paramhelp = mTransfer.formatValue(attributes.getValue("paramhelp"));
            mIndex.protectedStr = attributes.getValue("protectedStr");
            mIndex.time = attributes.getValue("time");
            mIndex.indexStockType = attributes.getValue("indexStockType");
            mIndex.effectiveTime = attributes.getValue("EffectiveTime");
            mIndex.xday = attributes.getValue("xday");
            mIndex.permitUser = attributes.getValue("permitUser");

            // The three lists start empty so the defaultparam, param and line branches can append
            // to them.
            mIndex.defaultParamList = new ArrayList<DefaultParam>();
            mIndex.lineList = new ArrayList<Line>();
            mIndex.paramList = new ArrayList<Param>();

        } else if ("defaultparam".equals(tagName)) {
            DefaultParam defaultParam = new DefaultParam();
            defaultParam.name = attributes.getValue("name");
            defaultParam.desc = attributes.getValue("desc");
            defaultParam.max = attributes.getValue("max");
            defaultParam.min = attributes.getValue("min");
            defaultParam.defaultStr = (attributes.getValue("default"));
            if (mIndex != null && mIndex.defaultParamList != null) {
                mIndex.defaultParamList.add(defaultParam);

            }

        } else if ("param".equals(tagName)) {
            Param param = new Param();
            param.name = attributes.getValue("name");
            param.desc = mTransfer.formatValue(attributes.getValue("desc"));
            param.max = attributes.getValue("max");
            param.min = attributes.getValue("min");
            param.defaultStr = (attributes.getValue("default"));
            param.bshow = attributes.getValue("bshow");
            param.step = attributes.getValue("step");
            param.userclr = attributes.getValue("userclr");
            param.unit = mTransfer.formatValue(attributes.getValue("unit"));
            if (mIndex != null && mIndex.paramList != null) {
                mIndex.paramList.add(param);

            }

        } else if ("line".equals(tagName)) {
            Line line = new Line();
            line.y = attributes.getValue("y");
            if (mIndex != null && mIndex.lineList != null) {
                mIndex.lineList.add(line);

            }
        }
        
    }

    /** 返回解析结果 */
    final Group getGroup() {
        return mGroup;
    }

    void release() {

    }
}
