// Stand-in for the platform's arguments before a list creates its data provider (only named here).
package kd.bos.form.events;

public class BeforeCreateListDataProviderArgs {
}
