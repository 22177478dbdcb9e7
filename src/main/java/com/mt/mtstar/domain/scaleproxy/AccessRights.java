/*
 * Serves as the JAXB root element AccessRights and holds three lists, domain, menuNode and
 * function; the lists have getters only, and JAXB fills them by adding to the lists those getters
 * return.
 */
package com.mt.mtstar.domain.scaleproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "AccessRights")
public class AccessRights {
    private List<Domain> domain = new ArrayList<>();
    private List<MenuNode> menuNode = new ArrayList<>();
    private List<Function> function = new ArrayList<>();

    public List<Domain> getDomain() { return domain; }
    public List<MenuNode> getMenuNode() { return menuNode; }
    public List<Function> getFunction() { return function; }
}
