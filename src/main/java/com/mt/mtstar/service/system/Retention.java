package com.mt.mtstar.service.system;

import com.mt.mtstar.domain.business.SystemConfigSettings;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.EntityType;
import javax.persistence.metamodel.PluralAttribute;

/** Shared rules of the services' clean() methods, which CleanJob runs. */
public final class Retention {

    /**
     * A day is a fixed 24 hours, so cutoffs ignore daylight-saving shifts and keep the current
     * time of day.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private Retention() {}

    /** The moment the given number of days before now. */
    public static Date cutoff(int days) {
        // Multiplying by the long DAY_MILLIS widens days, so the product cannot overflow int; 30
        // days, for example, is 2,592,000,000 ms, which is beyond int. With 0 days the cutoff is
        // now, so every older row qualifies.
        return new Date(System.currentTimeMillis() - days * DAY_MILLIS);
    }

    /** The moment the system log retention (SystemConfigSettings.sysLogReserveDays) ends. */
    public static Date logCutoff() {
        return cutoff(SystemConfigSettings.getInstance().getSysLogReserveDays());
    }

    /**
     * The moment the transaction retention ends: config _OP_TRANSACTION_LOG_RESERVE_DAYS days, 365
     * when unset (CleanJob applies it only while _OP_TRANSACTION_LOG_RESERVE_DAYS_ENABLE is on).
     */
    public static Date transactionCutoff(SystemConfigService systemConfigService) {
        return cutoff(systemConfigService.getIntConfig("_OP_TRANSACTION_LOG_RESERVE_DAYS", 365));
    }

    /** Deletes the rows of type whose date property lies before cutoff. */
    public static void deleteBefore(EntityManager em, Class<?> type, String property, Date cutoff) {
        // The entity name comes from the metamodel, so it follows the declared entity name.
        // property is pasted into the JPQL and must name a date attribute.
        em.createQuery("delete from " + em.getMetamodel().entity(type).getName() + " e where e."
                + property + " < :cutoff").setParameter("cutoff", cutoff).executeUpdate();
    }

    /**
     * The ids of the rows of type that match where (JPQL on alias e, with the named params) and
     * that no other entity references, references from the owned types (deleted with them) aside.
     */
    public static List<String> unreferenced(EntityManager em, Class<?> type, String where,
            Map<String, Object> params, Class<?>... owned) {
        // where is appended without parentheses, so a condition containing or must bracket itself
        // before the not-exists clauses are added.
        StringBuilder jpql = new StringBuilder("select e.id from ")
                .append(em.getMetamodel().entity(type).getName()).append(" e where ").append(where);
        List<Class<?>> skipped = Arrays.asList(owned);
        // Scans every entity except the owned types for associations to type, whether
        // single-valued or collection-valued.
        for (EntityType<?> other : em.getMetamodel().getEntities()) {
            if (skipped.contains(other.getJavaType())) {
                continue;
            }
            for (Attribute<?, ?> attribute : other.getAttributes()) {
                Class<?> target = attribute instanceof PluralAttribute
                        ? ((PluralAttribute<?, ?, ?>) attribute).getElementType().getJavaType()
                        : attribute.getJavaType();
                // Only associations whose target is exactly type count; a target declared as a
                // supertype of type does not.
                if (attribute.isAssociation() && target == type) {
                    // Adds one not-exists clause per referring attribute; two such attributes, for
                    // example, add two clauses joined by and.
                    jpql.append(" and not exists (select r.id from ").append(other.getName())
                            .append(" r join r.").append(attribute.getName()).append(" x where x = e)");
                }
            }
        }
        TypedQuery<String> query = em.createQuery(jpql.toString(), String.class);
        // Every named parameter in where must appear in params, and params may hold no names that
        // where does not use.
        params.forEach(query::setParameter);
        return query.getResultList();
    }
}
