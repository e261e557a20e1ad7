import javax.sql.DataSource;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

import com.lc.ibps.api.bo.model.IDataObject;
import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;

/**
 * Stores the definition of example/order-def.sql, creates its tables, saves an order with two items
 * to them and loads it back. Run from the project folder (see README).
 */
public class BoExample {
	public static void main(String[] args) {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("bo-context.xml")) {
			// 1. the definition, stored as data
			new ResourceDatabasePopulator(new FileSystemResource("example/order-def.sql")).execute(context.getBean(DataSource.class));
			// 2. its physical tables T_ex_order and T_ex_item
			context.getBean(BoTable.class).save(context.getBean(BoDefRepository.class).getByCode("ex_order"));
			// 3. a data object saved to those tables
			BoInstanceRepository repository = context.getBean(BoInstanceRepository.class);
			IDataObject order = repository.getDataObjectByCode("ex_order");
			order.setData("{id:'ex1',orderNo:'A-001',amount:42.5,orderDate:'2024-03-05 10:30:00',"
					+ "ex_item:[{id:'ex1-1',name:'pen',qty:2},{id:'ex1-2',name:'ink',qty:1}]}");
			String id = context.getBean(BoInstance.class).saveDataObject("table", order).getResultId();
			// 4. loaded back from the tables, items nested under their code
			System.out.println(repository.getDataObject("table", id, "ex_order").getData());
		}
	}
}
