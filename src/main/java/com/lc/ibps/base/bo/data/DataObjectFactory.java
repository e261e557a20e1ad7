/*
 * Creates a data object for a format name through reflection: the format, first letter raised,
 * plus DataObject names a class in the package of AbstractDataObject, which is loaded and built
 * through its no-argument constructor. An unknown format raises NoMatchAdapterFoundException; a
 * class that cannot be instantiated raises BoBaseException.
 */
package com.lc.ibps.base.bo.data;

import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.exception.NoMatchAdapterFoundException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 数据对象工厂
 */
public class DataObjectFactory {
	private DataObjectFactory() {
	}

	/**
	 * 根据数据格式创建同包下对应的数据对象
	 * 
	 * @param dataFormat
	 *            数据格式
	 * @return
	 */
	public static IDataObject get(String dataFormat) {

		IDataObject dataObj;
		try {
			// For format json, the simple name AbstractDataObject inside the fully qualified name
			// is swapped for JsonDataObject.
			String className = AbstractDataObject.class.getName().replace(AbstractDataObject.class.getSimpleName(), StringUtil.upperFirst(dataFormat) + "DataObject");
			dataObj = (IDataObject) Class.forName(className).newInstance();

		} catch (InstantiationException | IllegalAccessException e) {
			throw new BoBaseException("dataObject对象创建失败", e);
		} catch (ClassNotFoundException e2) {
			throw new NoMatchAdapterFoundException("未找到匹配数据类型为:" + dataFormat + "的数据对象");
		}

		if (BeanUtils.isEmpty(dataObj)) {
			throw new NoMatchAdapterFoundException("未找到匹配数据类型为:" + dataFormat + "的数据对象");
		}
		return dataObj;
	}
}
