package com.lansabex.tools.mc.rom3.netlist;

import com.lansabex.tools.mc.rom3.RomMain;
import com.lansabex.tools.mc.rom3.code.Bit;
import com.lansabex.tools.mc.rom3.code.RomCode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the ROM core netlist (SPICE and/or gate level) of a physical ROM code
 * as the netlist config file describes it:
 * <pre>
 * &lt;rule&gt;
 *   &lt;devices&gt;
 *     &lt;device name="n" value="nch w=0.2u" interface="dgsb" glnValue="nmos" invisibility="no"/&gt;
 *   &lt;/devices&gt;
 *   &lt;localmux num_lml="2" num_dev_lml="1" num_local_block="4"&gt;
 *     &lt;instance device="n" b="VSS" d="LBL" g="YS" s="GBL"/&gt;
 *   &lt;/localmux&gt;
 *   &lt;subckt bit_per_blk="2" wl_per_blk="1" remove_empty_subckt="true"/&gt;
 *   &lt;rule_specification bit="1"&gt;
 *     &lt;single&gt;   (or &lt;pair&gt; with pair_case, or &lt;chain dummy_word="0|1"&gt; with chain_case)
 *       &lt;single_case bit="programmed" pin="BL"&gt;
 *         &lt;instance device="n" b="VSS" d="BL" g="WL" s="VSS"/&gt;
 *       &lt;/single_case&gt;
 *       &lt;single_case bit="unprogrammed" pin=""/&gt;
 *       &lt;pin name="BL" connected="LBL"/&gt;
 *     &lt;/single&gt;
 *   &lt;/rule_specification&gt;
 * &lt;/rule&gt;
 * </pre>
 * rule_specification's bit is the programmed code bit; a case's bit, pair_bit,
 * prev_chain_bit and next_chain_bit are "programmed", "" (any) or another word
 * (not programmed). interface is the device's pin order (letters b, d, g, s).
 */
public class RomNetlistGenerator {
	private RomCode psb;
	private int word;
	private int bit;
	private int mux;
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private LocalMux lm;
	private DeviceInfo lmDev;
	private BlockInfo blockInfo;
	private Bit bitProg;
	private RuleExpr rule;
	private List<String> corePortOrder;

	private RomNetlistGenerator(RomCode physicalRomCode, int word, int bit, int mux) {
		this.psb = physicalRomCode;
		this.word = word;
		this.bit = bit;
		this.mux = mux;
	}

	public void setCorePortOrder(List<String> corePortOrder) {
		this.corePortOrder = corePortOrder;
	}

	public static RomNetlistGenerator parseNetlistConfigFile(String ncf, RomCode physicalRomCode,
			int word, int bit, int mux) throws Exception {
		RomNetlistGenerator g = new RomNetlistGenerator(physicalRomCode, word, bit, mux);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(ncf)).getDocumentElement();
		for (Element d : children(child(root, RomNetlists.DEVICES_ROOT), RomNetlists.DEVICE_CHILD)) {
			g.devices.add(new DeviceInfo(d.getAttribute(RomNetlists.DEVICE_NAME),
					d.getAttribute(RomNetlists.DEVICE_VAL), d.getAttribute(RomNetlists.DEVICE_INTERFACE),
					d.getAttribute(RomNetlists.DEVICE_GLN), new ArrayList<String>(),
					d.getAttribute(RomNetlists.DEVICE_INVISIBILITY)));
		}
		Element e = child(root, RomNetlists.LOCAL_MUX_NODE);
		DeviceInstance lmInst = instance(e);
		g.lm = new LocalMux(lmInst, Byte.parseByte(e.getAttribute(RomNetlists.NUM_LML)),
				Byte.parseByte(e.getAttribute(RomNetlists.NUM_DEV)),
				Integer.parseInt(e.getAttribute(RomNetlists.NUM_LOCAL_BLOCK)));
		g.lmDev = RomNetlists.chooseDevInfo(g.devices, lmInst.getDevice());
		e = child(root, RomNetlists.SUBCKT_NODE);
		g.blockInfo = new BlockInfo(Byte.parseByte(e.getAttribute(RomNetlists.BIT_PER_BLOCK)),
				Byte.parseByte(e.getAttribute(RomNetlists.WL_PER_BLOCK)),
				Boolean.parseBoolean(e.getAttribute(RomNetlists.REM_EMPTY_SUB)));
		Element spec = child(root, RomNetlists.RULE_SPEC);
		Bit p = Bit.valueOf(spec.getAttribute(RomNetlists.BIT));
		g.bitProg = p;
		if ((e = child(spec, RomNetlists.SINGLE)) != null) {
			SingleRule r = new SingleRule();
			for (Element c : children(e, RomNetlists.SINGLE_CASE))
				r.addRuleList(new SingleCase(bit(c, RomNetlists.BIT, p), c.getAttribute(RomNetlists.PIN), instance(c)));
			for (Element pin : children(e, RomNetlists.PIN))
				r.addPinInst(pinInst(pin));
			g.rule = r;
		} else if ((e = child(spec, RomNetlists.PAIR)) != null) {
			PairRule r = new PairRule();
			for (Element c : children(e, RomNetlists.PAIR_CASE))
				r.addRuleList(new PairCase(bit(c, RomNetlists.PAIR_BIT, p), bit(c, RomNetlists.BIT, p),
						c.getAttribute(RomNetlists.PIN), instance(c)));
			for (Element pin : children(e, RomNetlists.PIN))
				r.addPinInst(pinInst(pin));
			g.rule = r;
		} else if ((e = child(spec, RomNetlists.CHAIN)) != null) {
			ChainRule r = new ChainRule();
			if (e.getAttribute(RomNetlists.DUMMY_WORD).length() > 0)
				r.setDummyword(Bit.valueOf(e.getAttribute(RomNetlists.DUMMY_WORD)));
			for (Element c : children(e, RomNetlists.CHAIN_CASE))
				r.addRuleList(new ChainCase(bit(c, RomNetlists.PREV_CHAIN_BIT, p),
						bit(c, RomNetlists.NEXT_CHAIN_BIT, p), c.getAttribute(RomNetlists.PIN_EXP),
						bit(c, RomNetlists.BIT, p), c.getAttribute(RomNetlists.PIN), instance(c)));
			for (Element pin : children(e, RomNetlists.PIN))
				r.addPinInst(pinInst(pin));
			g.rule = r;
		}
		return g;
	}

	/**
	 * Writes the local mux, the bit blocks and the core <code>prefixRomCell</code>_core
	 * that instantiates them to every writer.
	 */
	public void write(String prefixRomCell, List<NetlistWriter> writers) throws IOException {
		String lmName = prefixRomCell + "_lm";
		String coreName = prefixRomCell + "_core";
		String version = RomMain.version();
		for (NetlistWriter writer : writers)
			writer.writeHeaderFile(version);
		lm.makeSubCkt(writers, lmName, word, bit, mux, lmDev);
		BlockItem[][] items = rule.getBlockItemsInfo(prefixRomCell, psb, blockInfo, devices, bitProg,
				word, bit, mux, lm.getNumLocalBlk());
		rule.makeBlockItems(writers, items, psb, blockInfo, devices, bitProg);
		List<String> ports = corePortOrder;
		if (ports == null)
			ports = RomNetlists.makeCorePorts(lm, rule.getGatePortOfRuleExpr(), word, bit, mux, false);
		for (NetlistWriter writer : writers) {
			List<String> p = writer.writeCoreBeginning(lm, ports, coreName, word, bit, mux);
			writer.declareNet(items, p, lm, word, bit, mux);
		}
		rule.instBlockItems(writers, items);
		lm.instSubCkt(writers, lmName, word, bit, mux);
		for (NetlistWriter writer : writers)
			writer.writeCoreEnding(coreName, word, bit, mux);
	}

	private static Bit bit(Element e, String attr, Bit bitProg) {
		return RomNetlists.getBitValue(e.getAttribute(attr), bitProg);
	}

	private static PinInst pinInst(Element e) {
		return new PinInst(e.getAttribute(RomNetlists.PIN_NAME), e.getAttribute(RomNetlists.PIN_CONNECTED));
	}

	/** The device instance of the <instance> child of e (empty if it has none). */
	private static DeviceInstance instance(Element e) {
		DeviceInstance d = new DeviceInstance();
		Element i = child(e, RomNetlists.INSTANCE_NODE);
		if (i != null) {
			d.setDevice(i.getAttribute(RomNetlists.INST_DEV_KIND));
			d.setBulk(i.getAttribute(RomNetlists.BULK));
			d.setDrain(i.getAttribute(RomNetlists.DRAIN));
			d.setGate(i.getAttribute(RomNetlists.GATE));
			d.setSource(i.getAttribute(RomNetlists.SOURCE));
		}
		return d;
	}

	private static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name))
				list.add((Element) n);
		}
		return list;
	}
}
